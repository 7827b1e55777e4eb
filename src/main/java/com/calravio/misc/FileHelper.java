/*
 * Filesystem utilities: recursive directory deletion and ZIP extraction into an existing
 * directory. deleteDir refuses any path whose canonical form differs from its absolute form.
 * extractZip walks the archive's entries and skips any entry whose canonical destination falls
 * outside the target directory. It streams each file's bytes through pipeData, which copies up to
 * the entry's declared size. The two public entry points share no state.
 */
package com.calravio.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileHelper {

    /**
     * Buffer sizes for pipeData: the 1 MB buffer is chosen only when more than 1 MB is expected,
     * otherwise 10 KB.
     */
    private static final int ONE_MB = 1024 * 1024;
    private static final int TEN_KB = 10 * 1024;

    // File(or Directory) to be deleted
    public static boolean deleteDir(File dir) {
        // To check if this has been created as canonical
        // Canonical: Product of a canonicalization algorithm.
        // Thereby, file names are resolved against the current user directory,
        // then naming conventions are normalized,
        // and any symbolic links within the file system are resolved.
        File canPath;
        try {
            canPath = dir.getCanonicalFile();
        } catch (IOException e) {
            return false;
        }

        // getAbsoluteFile() returns an absolute File
        if (!canPath.equals(dir.getAbsoluteFile())) {
            // A path that canonicalizes differently, such as a symbolic link or one containing
            // "..", is left untouched and reported as failure.
            return false;
        }

        // If we are here, then we have a canonical file; else return
        // false
        File[] files = canPath.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File fileAt = files[i];
                // Each child is first deleted directly; only a directory whose delete fails is
                // emptied recursively, and that recursive call also removes it.
                boolean notDeleted = !fileAt.delete();
                if (notDeleted && fileAt.isDirectory()) {
                    deleteDir(fileAt);
                }
            }
        }
        // Succeeds only if every child is gone; any leftover entry makes this delete, and so the
        // whole call, return false.
        return dir.delete();
    }

    public static void extractZip(File zipFile, File dstDir, boolean overwrite) throws Exception {
        boolean zipOk = zipFile != null && zipFile.exists() && zipFile.isFile();
        boolean dstOk = dstDir != null && dstDir.exists() && dstDir.isDirectory();
        // When either check fails, the IOException names dstDir if the zip was valid and otherwise
        // names zipFile, even when both are bad.
        if (zipOk && dstOk) {
            ZipFile zip = new ZipFile(zipFile);
            InputStream is = null;
            OutputStream os = null;

            Enumeration enumer = zip.entries();
            try {
                // The trailing separator stops a sibling such as /out2 from matching the prefix
                // /out. It also skips an entry that resolves to dstDir itself.
                String dstDirPath = dstDir.getCanonicalPath() + File.separator;
                while (enumer.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) enumer.nextElement();
                    File dst = new File(dstDir, entry.getName());
                    // skip entries that would end up outside dstDir
                    if (!dst.getCanonicalPath().startsWith(dstDirPath)) {
                        continue;
                    }
                    // An existing destination is kept unless overwrite is set; directory entries
                    // go through the same test.
                    if ((!dst.exists()) || (overwrite)) {
                        if (entry.isDirectory()) {
                            dst.mkdirs();
                        }
                        else {
                            // Parent directories are created because an archive may list a file
                            // before its directory entry, or without one at all.
                            dst.getParentFile().mkdirs();
                            is = zip.getInputStream(entry);
                            os = new FileOutputStream(dst);
                            pipeData(is,os,entry.getSize());
                            os.close();
                            is.close();
                        }
                        // Runs for directories as well as files, so both carry the timestamp
                        // stored in the archive.
                        dst.setLastModified(entry.getTime());
                    }
                }
            }
            catch (Exception x) {
                throw x;
            }
            finally {
                // Closing again here covers streams left open when a copy throws; close errors are
                // ignored so the original exception propagates.
                if (is != null) {
                    try {is.close();} catch (Exception x) {}
                }
                if (os != null) {
                    try {os.close();} catch (Exception x) {}
                }
                if (zip != null) {
                    try {zip.close();} catch (Exception x) {}
                }
            }
        }
        else throw new IOException("Invalid " + ((zipOk)?"dstDir = " + dstDir :"zipFile = " + zipFile));
    }

    public static void pipeData(InputStream is, OutputStream os, long length) throws Exception {
        // Example: a length of 3,000,000 picks the 1 MB buffer and reads until at least that many
        // bytes are written or the stream ends. A length of zero or below copies nothing.
        byte[] buffer = (length > ONE_MB)? new byte[ONE_MB]:new byte[TEN_KB];
        int i = 0;
        while ((length > 0) && ((i=is.read(buffer,0,buffer.length)) != -1)) {
            length -= i;
            os.write(buffer,0,i);
            // Flushing after every chunk pushes each block to the output as soon as it is written.
            os.flush();
        }
    }

}
