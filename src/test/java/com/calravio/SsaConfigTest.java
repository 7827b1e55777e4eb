/*
 * Checks how SsaImpl reads its XML configuration: which modules exist, how a missing module or
 * config falls back to General, where config files are found, and which problems are logged or
 * rejected. The first two tests use the shared instance; the last two build their own from
 * temporary files.
 */
package com.calravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.base.ModuleImpl;
import com.calravio.base.Ssa;
import com.calravio.base.SsaImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.junit.Test;

public class SsaConfigTest {

	@Test
	public void loadsModulesWithGeneralFallback() {
		Ssa ssa = SsaAccessBase.getSsa();
		assertEquals(3, ssa.getAllModules().length);
		// An unknown module name yields the General module itself, the very same instance.
		assertSame(ssa.getGeneralModule(), SsaAccessBase.getModule("NoSuchModule"));
		assertEquals("Other", SsaAccessBase.getModule("Other").getModuleName());
		// Other has no "app" config: General's is used
		assertEquals("dbhost", SsaAccessBase.getValue("Other", "app", "db.host"));
		// Other's config path resolves against its baseurl conf/
		assertTrue(SsaAccessBase.getConfig("Other", "other").getUrl().toString().endsWith("/conf/other.properties"));
		assertEquals("blue", SsaAccessBase.getValue("Other", "other", "colour"));
		// Extra comes from the resource file and has a props config of its own
		assertEquals("Extra", SsaAccessBase.getModule("Extra").getModuleName());
		assertEquals("hello from extra", SsaAccessBase.getValue("Extra", "props", "greeting"));
	}

	@Test
	public void readsValuesOfEachConfigType() {
		SsaAccessImpl ssa = SsaAccessImpl.inst();
		// inst() serves the General module, so the two-argument getValue reads General's configs.
		assertEquals("General", ssa.getModuleName());
		assertEquals("Ssa tests", ssa.getValue("app", "title"));
		assertEquals("5432", ssa.getValue("app", "db.port"));
		assertEquals("hello", ssa.getValue("props", "greeting"));
		assertEquals("from commons", ssa.getValue("commons", "commons.key"));
		// A missing key or an unknown config name gives null rather than an exception.
		assertNull(ssa.getValue("app", "db.user"));
		assertNull(ssa.getValue("props", "missing"));
		assertNull(ssa.getValue("noSuchConfig", "title"));
	}

	@Test
	public void logsConfigProblemsWithModuleName() throws Exception {
		// Module Dup declares config x twice; loading it and looking x up is expected to log the
		// problem, not throw.
		File xml = File.createTempFile("dup", ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), ("<ssa><module name=\"Dup\"><config name=\"x\" type=\"property\">a.properties</config>"
				+ "<config name=\"x\" type=\"property\">b.properties</config></module></ssa>").getBytes(StandardCharsets.UTF_8));
		final StringBuilder logged = new StringBuilder();
		// The appender collects every rendered message so the exact text can be compared; removing
		// it in finally keeps later logging out of the builder.
		NullAppender appender = new NullAppender() {
			public void doAppend(LoggingEvent event) {
				logged.append(event.getRenderedMessage());
			}
		};
		Logger.getLogger(ModuleImpl.class).addAppender(appender);
		try {
			SsaImpl.getInstance(xml.toURI().toURL()).getModule("Dup").getConfig("x");
		} finally {
			Logger.getLogger(ModuleImpl.class).removeAppender(appender);
		}
		assertEquals("Ssa Configuration problem encountered in module: Dup Duplicate config name found: x", logged.toString());
	}

	@Test
	public void rejectsDuplicateModuleFromResource() throws Exception {
		File dir = Files.createTempDirectory("ssa").toFile();
		Files.write(new File(dir, "res.xml").toPath(), "<ssa><module name=\"Twice\"/></ssa>".getBytes(StandardCharsets.UTF_8));
		File xml = new File(dir, "ssa.xml");
		// The relative resource url resolves against ssa.xml's folder, where res.xml was written;
		// declaring Twice in both files must make getInstance throw.
		Files.write(xml.toPath(), "<ssa><module name=\"Twice\"/><resource url=\"res.xml\"/></ssa>".getBytes(StandardCharsets.UTF_8));
		try {
			SsaImpl.getInstance(xml.toURI().toURL());
			fail("expected SsaException");
		} catch (SsaException e) {
			assertEquals("Configuration file is invalid.  Duplicate module name found: Twice", e.getMessage());
		}
	}
}
