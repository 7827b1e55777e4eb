package com.calravio.misc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class loader will load classes and resources from
 * a jar or zip archive.
 */

public class AppLoader
   extends URLClassLoader
{
   /** The archive (jar, zip) name.
    */
   private String archive;

   /** Whether delegating to parent loader is first option.
    */
   private boolean delegate;

   /**
    * Create a loader to load from the given archive.
    *
    * @param archive Name of archive file.
    */
   public AppLoader (String archive)
   {
      super(new URL[0]);

      delegate = false;

      try {
         URL archiveURL = new URL("file://"+archive);
         addURL(archiveURL);
      }
      catch (Exception x) {
         x.printStackTrace();
      }

      this.archive = archive;
   }

   /**
    * Create a loader to load from the given archive, and
    * use the given parent loader.
    *
    * @param parent The parent class loader.
    * @param archive Name of archive file.
    */
   public AppLoader (ClassLoader parent, String archive)
   {
      super(new URL[0], parent);

      delegate = false;

      try {
         URL archiveURL = new URL("file://"+archive);
         addURL(archiveURL);
      }
      catch (Exception x) {}

      this.archive = archive;
   }

   /**
    * Set delegation option.
    *
    * @param delegate Use parent loader first option.
    */

   public void setDelegate (boolean delegate)
   {
      this.delegate = delegate;
   }

   /**
    * Are we using parent loader as first choice?
    *
    * @return Delegation choice.
    */
   public boolean isDelegate ()
   {
      return delegate;
   }

   public String getArchive()
   {
      return archive;
   }

   /**
    * Load a resource as stream.
    *
    * @param name The resource name.
    * @return Input stream for resource, null if not found.
    */

   public InputStream getResourceAsStream (String name)
   {
      InputStream inStream = null;

      if (delegate) {

         // Load from parent.

         ClassLoader loader = this.getParent();
         if (loader == null) loader = ClassLoader.getSystemClassLoader();

         inStream = loader.getResourceAsStream(name);
      }

      if (inStream == null) {

         // Load from archive.

         byte[] resourceData = getResourceData(name, this.archive);
         if (resourceData != null) {
            inStream = new ByteArrayInputStream(resourceData);
         }
      }

      if (inStream == null && !delegate) {

         // Load from parent.

         ClassLoader loader = this.getParent();
         if (loader == null) loader = ClassLoader.getSystemClassLoader();
         inStream = loader.getResourceAsStream(name);
      }

      return inStream;
   }

   /**
    * Load class.
    *
    * @param name Fully-qualified class name.
    *
    * @return Class definition.
    * @exception ClassNotFoundException Can't find class.
    */

   public synchronized Class loadClass (String name)
      throws
         ClassNotFoundException
   {
      Class myClass = findLoadedClass(name);

      if (myClass == null) {

         if (name.startsWith("java.")) {
            // Load system class.
            try {
               myClass = findSystemClass(name);
            }
            catch (ClassNotFoundException ex) {
               // ignore
            }
         }
         else {

            if (delegate) {

               // Load from parent.

               ClassLoader loader = getParent();
               if (loader == null) loader = ClassLoader.getSystemClassLoader();

               try {
                  myClass = loader.loadClass(name);
               }
               catch (ClassNotFoundException ex) {
                  // ignore
               }
            }

            if (myClass == null) {

               // Not found in parent class loader, or not
               // using it.
               // Load from archive.

               byte[] classData = getClassData(name);
               if (classData != null) {
                  myClass = defineClass(
                     name, classData, 0, classData.length
                  );
                  resolveClass(myClass);
               }
            }

            if (myClass == null && !delegate) {

               // Load from parent.

               ClassLoader loader = getParent();
               if (loader == null) loader = ClassLoader.getSystemClassLoader();
               try {
                  myClass = loader.loadClass(name);
               }
               catch (ClassNotFoundException ex) {
                  // ignore
               }
            }
         }
      }

      if (myClass == null) {
         throw new ClassNotFoundException(name);
      }
      else {
         return myClass;
      }
   }

   /**
    * Get resource from zip archive.
    *
    * @param resource Name of the resource.
    * @param archive Name of archive file.
    *
    * @return Resource binary data, null if not found.
    */

   protected byte[] getResourceData (String resource, String archive)
   {
      byte[] resourceData = null;

      File file = new File(archive);
      if (file.exists()) {

         // File of that name exists.

         ZipFile zip = null;

         try {
            zip = new ZipFile(archive);
            ZipEntry entry = zip.getEntry(resource);
            if (entry != null) {
               int length = (int)entry.getSize();
               resourceData = new byte[length];

               // Read the data.

               InputStream in = zip.getInputStream(entry);
               int count = 0;
               int i = 0;

               while (length > 0) {
                  if ((i = in.read(resourceData, count, length)) == -1) {
                     break;
                  }
                  count += i;
                  length -= i;
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         finally {
            if (zip != null) {
               try {
                  zip.close();
               }
               catch (Exception e) {
                  // ignore
               }
            }
         }
      }

      // Return resource data (may be null).

      return resourceData;
   }

   /**
    * Get the class data for fully-qualified class name.
    *
    * @param className Fully-qualified class name.
    */

   protected byte[] getClassData (String className)
   {
      String classFileName = className.replace('.', '/') + ".class";
      return getResourceData(classFileName, archive);
   }
}
