/*
 * Tests JsonSerializer with small public classes. Getters marked @JsonDynamic are written as
 * entries in the object. char and Character fields, null list and array elements, and List and Set
 * fields declared by interface all survive a round trip. Writing to a file keeps the old content
 * when a cyclic object makes serialization fail, and an error raised when the file is closed
 * reaches the caller.
 */
package com.pelnotia.lorrizo.orjsonserializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonSerializerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final JsonSerializer json = new JsonSerializer();

	public static class Graded {
		public char grade;
		public Character mark;
	}

	public static class Entry {
		public ArrayList<String> names;
		public String[] notes;
		public List<String> tags;
		public Set<String> keys;
	}

	public static class Named {
		public String name = "a";

		/**
		 * The entry is named after the method itself, getStamp, not a property name such as stamp.
		 */
		@JsonDynamic
		public String getStamp() {
			return "b";
		}
	}

	public static class Node {
		/**
		 * A Node can point at itself, which forms the cycle the serializer rejects with
		 * JsonNotTreeException.
		 */
		public Node next;
	}

	private Entry roundTrip(Entry e) throws Exception {
		return (Entry) json.deserialize(json.serialize(e), Entry.class);
	}

	@Test
	public void getterEntriesAreWrittenInsideTheObject() throws Exception {
		JSONObject o = (JSONObject) new JSONParser().parse(json.serialize(new Named()));
		assertEquals("a", o.get("name"));
		assertEquals("b", o.get("getStamp"));
	}

	@Test
	public void charFieldsRoundTrip() throws Exception {
		Graded g = new Graded();
		g.grade = 'B';
		g.mark = 'c';
		Graded back = (Graded) json.deserialize(json.serialize(g), Graded.class);
		assertEquals('B', back.grade);
		assertEquals(Character.valueOf('c'), back.mark);
	}

	@Test
	public void nullElementsRoundTrip() throws Exception {
		Entry e = new Entry();
		e.names = new ArrayList<>(Arrays.asList("a", null));
		e.notes = new String[] { null, "b" };
		Entry back = roundTrip(e);
		assertEquals(e.names, back.names);
		assertArrayEquals(e.notes, back.notes);
	}

	@Test
	public void interfaceTypedCollectionsAreRead() throws Exception {
		Entry e = new Entry();
		e.tags = Arrays.asList("x", "y");
		e.keys = new LinkedHashSet<>(Arrays.asList("k", "j"));
		Entry back = roundTrip(e);
		assertEquals(e.tags, back.tags);
		// Comparing as a list checks that the set comes back in insertion order, k before j, and
		// not just with the same members.
		assertEquals(Arrays.asList("k", "j"), new ArrayList<>(back.keys));
	}

	@Test
	public void fileKeepsItsContentWhenSerializationFails() throws Exception {
		File f = tmp.newFile("data.dat");
		try (FileWriter w = new FileWriter(f)) {
			w.write("{\"name\":\"old\"}");
		}
		Node n = new Node();
		n.next = n;
		assertThrows(JsonNotTreeException.class, () -> json.serialize(n, f));
		// The file is read back as UTF-8 and must hold exactly the earlier JSON, so it was neither
		// truncated nor partly rewritten.
		assertEquals("{\"name\":\"old\"}", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	@Test
	public void writeFailureOnCloseIsThrown() {
		// /dev/full opens normally but fails every write for lack of space, so buffered output
		// fails at flush or close. The test needs a system that has this device.
		File full = new File("/dev/full");
		assertThrows(IOException.class, () -> json.serialize(new Named(), full));
	}
}
