/*
 * Exercises the misc helpers on small beans: StringHelper's parsing and rewriting,
 * CollectionHelper's lookups and reordering by property path, ReflectionHelper's property access
 * and copying, BeanDisplayer, FileHelper's zip extraction, AppLoader's jar loading, and Status.
 * Person holds a nested Person and a list of Pets, so dotted and indexed property paths can be
 * followed; list builds expected Vectors, and names maps beans to their names.
 */
package com.calravio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.base.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Pet {
		private String name;
		public Pet() { }
		public Pet(String name) { this.name = name; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String toString() { return name; }
	}

	/**
	 * getActive, not isActive, and the pets list let the reflection tests read a boolean through a
	 * get method and follow an indexed path such as pets[1].
	 */
	public static class Person {
		private String name;
		private int age;
		private boolean active;
		private Person friend;
		private List pets = new Vector();
		public Person() { }
		Person(String name, int age) { this.name = name; this.age = age; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public boolean getActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public Person getFriend() { return friend; }
		public void setFriend(Person friend) { this.friend = friend; }
		public List getPets() { return pets; }
		public void setPets(List pets) { this.pets = pets; }
		public String toString() { return name; }
	}

	private static List list(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	private static List names(List people) {
		return CollectionHelper.collectValues(people, "name");
	}

	@Test
	public void stringHelperParsesAndRewrites() {
		// parse keeps empty tokens, so "-a--b" on "-" gives "", "a", "", "b"; the bracket form
		// ignores delimiters inside the brackets, so second(yikes.com,yokes.com) stays one token.
		assertEquals(list("a", "b", "c"), StringHelper.parse("a::b::c", "::"));
		assertEquals(list("a", "b", "c"), StringHelper.parse("a::b::c", "::", "(", ")"));
		assertEquals(list("", "a", "", "b"), StringHelper.parse("-a--b", "-"));
		assertEquals(list("", "a", "", "b"), StringHelper.parse("-a--b", "-", "(", ")"));
		assertEquals(list("first", "second(yikes.com,yokes.com)", "third"),
				StringHelper.parse("first.second(yikes.com,yokes.com).third", ".", "(", ")"));
		assertEquals(list("32", "ale", "7"), StringHelper.parseNumbers("32ale7", false));
		assertTrue(StringHelper.parseNumbers("ale7", true).isEmpty());
		// Each comma-separated pair splits at its first =, so c=d=e=f maps c to d=e=f.
		Hashtable pairs = StringHelper.parseForProperyValuePairs("a=b,c=d=e=f");
		assertEquals("b", pairs.get("a"));
		assertEquals("d=e=f", pairs.get("c"));

		// getInteger reads a leading, possibly negative, number and stops at the first other
		// character: "1a" gives 1, "x1" has no leading digits and gives null.
		assertEquals(Integer.valueOf(89), StringHelper.getInteger("89"));
		assertEquals(Integer.valueOf(1), StringHelper.getInteger("1a"));
		assertEquals(Integer.valueOf(-5), StringHelper.getInteger("-5"));
		assertNull(StringHelper.getInteger("x1"));
		assertEquals(0, StringHelper.getInt(null));
		// An unrecognised word gives false, or the given default when one is passed.
		assertTrue(StringHelper.getBoolean("yes"));
		assertFalse(StringHelper.getBoolean("maybe"));
		assertFalse(StringHelper.getBoolean("off", true));
		assertTrue(StringHelper.getBoolean("maybe", true));

		// Camel case becomes capitalised words, and an upper-case run stays one word up to the
		// capital that starts the next: HTMLPage gives "HTML Page".
		assertEquals("First Name", StringHelper.makeDisplayable("firstName"));
		assertEquals("HTML Page", StringHelper.makeDisplayable("HTMLPage"));
		// remove drops every match, leading ones included; substitute replaces every match and
		// leaves the surrounding spaces in place.
		assertEquals("abc", StringHelper.remove("a-b-c", "-"));
		assertEquals("ab", StringHelper.remove("-a-b", "-"));
		assertEquals("ab", StringHelper.remove("eaeb", "e"));
		assertEquals("ab", StringHelper.substitute("a-b", "-", ""));
		assertEquals("+b+c", StringHelper.substitute("-b-c", "-", "+"));
		assertEquals("a+b+", StringHelper.substitute("a-b-", "-", "+"));
		assertEquals(" a+b ", StringHelper.substitute(" a-b ", "-", "+"));
		assertEquals("a::b::c", StringHelper.replace("a.b.c", ".", "::"));
		assertEquals("a!-b!-c", StringHelper.insertPattern("a-b-c", "-", "!"));
		Hashtable tags = new Hashtable();
		tags.put("name", "Ann");
		// Each **tag** takes its value from the table, and a tag absent from it becomes empty.
		assertEquals("Hi Ann, !", StringHelper.parseTemplateString("Hi **name**, **missing**!", tags));
		assertEquals(2, StringHelper.countPattern("divements", "e"));
		assertEquals(0, StringHelper.countPattern("divements", "zz"));
		assertEquals("Abc", StringHelper.capitalizeFirstChar("abc"));
		assertTrue(StringHelper.hasLeadingVowel("apple"));
		assertFalse(StringHelper.hasLeadingVowel("pear"));
	}

	@Test
	public void collectionHelperFindsSortsAndOrders() {
		Person ann = new Person("ann", 30), bob = new Person("bob", 25), cy = new Person("cy", 30), dee = new Person("dee", 40);
		bob.setFriend(dee);
		List people = list(ann, bob, cy, dee);

		// friend.name is followed through each person's friend; only bob's friend is named dee,
		// and people with a null friend are passed over.
		assertSame(bob, CollectionHelper.find(people, "name", "bob"));
		assertSame(bob, CollectionHelper.find(people, "friend.name", "dee"));
		// With lists of properties and values, an element matches only when every pair matches:
		// age 30 and name cy.
		assertSame(cy, CollectionHelper.find(people, list("age", "name"), list(30, "cy")));
		assertSame(cy, com.calravio.util.CollectionHelper.find(people, "name", "cy"));
		assertEquals(list(ann, cy), CollectionHelper.findAll(people, "age", 30));
		assertEquals(2, CollectionHelper.findIndex(people, "name", "cy"));
		List others = list(new Person("bob", 1), new Person("dee", 2), new Person("zed", 3));
		// findMissing keeps the elements whose value has no match in the second list, and
		// intersect the ones that have one; two null names are not a match, so only bob is
		// returned.
		assertEquals(list(ann, cy), CollectionHelper.findMissing(people, "name", others, "name"));
		assertEquals(list(bob, dee), CollectionHelper.intersect(people, others, "name"));
		assertEquals(list(bob), CollectionHelper.intersect(list(new Person(null, 1), bob), list(new Person(null, 2), new Person("bob", 5)), "name"));
		assertEquals(list(bob, dee), CollectionHelper.findMissing(people, "age", list(new Person("x", 30)), "age"));
		assertEquals(list(30, 25, 40), CollectionHelper.collectDistinct(CollectionHelper.collectValues(people, "age")));

		// ann and cy share age 30 and keep their original order after sorting.
		assertEquals(list("bob", "ann", "cy", "dee"), names(CollectionHelper.sort(people, "age")));
		// order moves elements with listed values to the front in the listed order and keeps the
		// rest after them; "*" stands for the unlisted ones, which puts ann last, and the String
		// "30" matches the int ages.
		List ordered = CollectionHelper.order(people, "name", "dee,bob");
		assertEquals(list(dee, bob), ordered.subList(0, 2));
		assertEquals(4, ordered.size());
		ordered = CollectionHelper.order(people, "name", "*,ann");
		assertSame(ann, ordered.get(3));
		assertEquals(4, ordered.size());
		ordered = CollectionHelper.order(people, "age", "30");
		assertEquals(list(ann, cy), ordered.subList(0, 2));
		assertEquals(4, ordered.size());

		List copy = new Vector(people);
		CollectionHelper.reverseOrder(copy);
		assertEquals(list(dee, cy, bob, ann), copy);
		// Swapping indexes 0 and 3 of dee, cy, bob, ann gives ann, cy, bob, dee.
		CollectionHelper.swap(copy, 0, 3);
		assertEquals(list(ann, cy, bob, dee), copy);
		assertSame(cy, CollectionHelper.getNext(people, bob));
		assertNull(CollectionHelper.getNext(people, dee));
		// The element whose name matches cy is found, and the one after it returned.
		assertSame(dee, CollectionHelper.getNext(people, new Person("cy", 0), "name"));

		// remove takes out only the first match, ann; removeAll then removes cy and eve.
		CollectionHelper.remove(copy, "age", 30);
		assertEquals(list(cy, bob, dee), copy);
		copy.add(new Person("eve", 30));
		CollectionHelper.removeAll(copy, "age", 30);
		assertEquals(list(bob, dee), copy);

		List found = new Vector(), notFound = new Vector();
		CollectionHelper.separate(people, "name", others, "name", found, notFound);
		assertEquals(list(bob, dee), found);
		assertEquals(list(ann, cy), notFound);
	}

	@Test
	public void reflectionHelperReadsWritesAndCopies() {
		Person ann = new Person("ann", 30);
		Person bob = new Person("bob", 25);
		ann.setFriend(bob);
		bob.setPets(list(new Pet("rex"), new Pet("tom")));

		assertEquals("ann", ReflectionHelper.invoke(ann, "getName"));
		ReflectionHelper.invoke(ann, "setName", "anna");
		assertEquals("anna", ReflectionHelper.getProperty(ann, "name"));
		// The String is converted to the setter's type: "41" to an int, "yes" to true.
		ReflectionHelper.setProperty(ann, "age", "41");
		ReflectionHelper.setProperty(ann, "active", "yes");
		assertEquals(41, ann.getAge());
		assertTrue(ann.getActive());
		// The path runs ann's friend bob, his pets, index 1, its name.
		assertEquals("tom", ReflectionHelper.getCompoundProperty(ann, "friend.pets[1].name"));
		assertTrue(ReflectionHelper.getPropertiesFor(ann).containsAll(list("name", "age", "active")));

		Person target = new Person("old", 1);
		// copyNotNull skips a null source value; copy writes it across.
		ReflectionHelper.copyNotNull(target, new Person(null, 2), "name");
		assertEquals("old", target.getName());
		ReflectionHelper.copy(target, new Person(null, 2), "name");
		assertNull(target.getName());
		ReflectionHelper.copy(target, ann, list("name", "age"));
		assertEquals("anna", target.getName());
		assertEquals(41, target.getAge());

		Object created = ReflectionHelper.getNewInstance(Person.class.getName());
		assertTrue(created instanceof Person);
		List pets = ReflectionHelper.instantiateList(Pet.class.getName(), null, new Object[] {"a", "b"});
		assertEquals(list("a", "b"), names(pets));

		// print walks into list properties, which is how rex's name appears.
		String shown = BeanDisplayer.print(list(bob));
		assertTrue(shown, shown.contains("Classname: " + Person.class.getName()));
		assertTrue(shown, shown.contains("name: bob"));
		assertTrue(shown, shown.contains("pets: "));
		assertTrue(shown, shown.contains("name: rex"));
		assertEquals("(Array)1,2", BeanDisplayer.toString(new int[] {1, 2}));
	}

	/**
	 * Takes names and contents in pairs; a null content writes an entry without data, such as the
	 * docs/ directory.
	 */
	private File zip(String... namesAndContents) throws Exception {
		File file = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < namesAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndContents[i]));
			if (namesAndContents[i + 1] != null) {
				out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
			out.closeEntry();
		}
		out.close();
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void fileHelperExtractsAndDeletes() throws Exception {
		// deep/er/b.txt has no entries for its folders, and ../evil.txt climbs out of the target
		// folder.
		File zip = zip("docs/", null, "docs/a.txt", "alpha", "top.txt", "top", "../evil.txt", "evil", "deep/er/b.txt", "beta");
		File target = tmp.newFolder("target");
		FileHelper.extractZip(zip, target, false);
		assertEquals("alpha", read(new File(target, "docs/a.txt")));
		assertEquals("top", read(new File(target, "top.txt")));
		assertEquals("beta", read(new File(target, "deep/er/b.txt")));
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

		Files.write(new File(target, "top.txt").toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		// With false, the changed file is left alone; with true, it is overwritten from the zip.
		FileHelper.extractZip(zip, target, false);
		assertEquals("changed", read(new File(target, "top.txt")));
		FileHelper.extractZip(zip, target, true);
		assertEquals("top", read(new File(target, "top.txt")));

		assertTrue(FileHelper.deleteDir(target));
		assertFalse(target.exists());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileHelper.pipeData(new ByteArrayInputStream("piped data".getBytes(StandardCharsets.UTF_8)), out, 10);
		assertEquals("piped data", out.toString("UTF-8"));
	}

	/**
	 * Loaded's class file is copied into the jar so AppLoader can define a second copy of it.
	 */
	public static class Loaded {
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			FileHelper.pipeData(in, bytes, Long.MAX_VALUE);
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	@Test
	public void appLoaderLoadsFromJar() throws Exception {
		String classEntry = Loaded.class.getName().replace('.', '/') + ".class";
		File jar = tmp.newFile("app.jar");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry(classEntry));
		out.write(readAll(getClass().getClassLoader().getResourceAsStream(classEntry)));
		out.putNextEntry(new ZipEntry("log4j.properties"));
		out.write("from jar".getBytes(StandardCharsets.UTF_8));
		out.close();

		// Without delegation the jar is searched first: Loaded is defined by this loader, differs
		// from the test's own class, and the jar's log4j.properties is returned.
		AppLoader loader = new AppLoader(getClass().getClassLoader(), jar.getAbsolutePath());
		Class own = loader.loadClass(Loaded.class.getName());
		assertSame(loader, own.getClassLoader());
		assertNotSame(Loaded.class, own);
		assertEquals("from jar", new String(readAll(loader.getResourceAsStream("log4j.properties")), StandardCharsets.UTF_8));

		AppLoader delegating = new AppLoader(getClass().getClassLoader(), jar.getAbsolutePath());
		// With delegation the parent answers first, giving the test's Loaded and the class path's
		// log4j.properties.
		delegating.setDelegate(true);
		assertSame(Loaded.class, delegating.loadClass(Loaded.class.getName()));
		assertTrue(new String(readAll(delegating.getResourceAsStream("log4j.properties")), StandardCharsets.UTF_8).contains("log4j.rootLogger"));

		try {
			loader.loadClass("com.calravio.NoSuchClass");
			fail("expected ClassNotFoundException");
		} catch (ClassNotFoundException e) {
		}
	}

	@Test
	public void statusCarriesResult() {
		// A failure built from a value carries its text, "404", as the error and no object;
		// Status(String) is a failure with that error.
		Status ok = new Status(true, "payload");
		assertTrue(ok.getResult());
		assertEquals("payload", ok.getObject());
		Status failed = new Status(false, 404);
		assertFalse(failed.getResult());
		assertEquals("404", failed.getError());
		assertNull(failed.getObject());
		Status error = new Status("broken");
		assertFalse(error.getResult());
		assertEquals("broken", error.getError());

		// Setting an error makes getResult false; the copy constructor copies the error and shares
		// the same exception instance.
		Status copy = new Status();
		copy.setError("bad");
		copy.setException(new IllegalStateException("cause"));
		assertFalse(copy.getResult());
		assertTrue(copy.hasException());
		Status same = new Status(copy);
		assertEquals("bad", same.getError());
		assertSame(copy.getException(), same.getException());
	}
}
