/*
 * Converts objects to JSON text by reflection and fills new objects from JSON text. Writing starts
 * at serialize, which resets pathToRoot; flatObject then recurses, writing strings, booleans,
 * numbers and chars as quoted strings, collections and arrays as lists, enums by name, and any
 * other object as its non-null declared fields followed by its JsonDynamic getters. Reading parses
 * with json-simple, builds the target through its public no-argument constructor, and sets each
 * non-static declared field by trying scalar, collection, array and nested-object conversions in
 * turn. The naming policy chosen at construction renames field keys in both directions.
 */
package com.pelnotia.lorrizo.orjsonserializer;

import com.obtarex.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JsonSerializer {
	/**
	 * Objects on the recursion path from the root to the value being written; HashSet compares
	 * them by equals and hashCode, not identity.
	 */
	private HashSet<Object> pathToRoot;
	private NamingPolicy namingPolicy = NamingPolicy.none;
	/**
	 * With csharp a field key gets its first letter upper-cased, e.g. count becomes Count; none
	 * keeps the field name. Getter keys are not affected.
	 */
	public static enum NamingPolicy {
		none,
		csharp
	}

	private static final String GET = "get";
	private static final char OPEN_OBJECT = '{';
	private static final char CLOSE_OBJECT = '}';
	private static final char STRING_INDICATOR = '\"';
	private static final char OPEN_ARRAY = '[';
	private static final char CLOSE_ARRAY = ']';
	private static final char ENTRY_SEPARATOR = ':';
	private static final char OBJECT_SEPARATOR = ',';

	public JsonSerializer() {}

	public JsonSerializer(NamingPolicy namingPolicy){
		this.namingPolicy = namingPolicy;
	}

	/**
	 * A fresh path set per call means entries left by an earlier call that threw cannot cause a
	 * false cycle.
	 */
	public String serialize(Object o) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		StringBuilder sb = new StringBuilder(1000);
		pathToRoot = new HashSet<Object>();
		flatObject(o,sb);
		return sb.toString();
	}

	public void serialize(Object o, File out) throws Exception{
		BufferedWriter writer = null;
		try{
			// Serializing before opening keeps the old file when serialization throws.
			String json = serialize(o);
			writer = new BufferedWriter(new FileWriter(out));
			writer.write(json);
			// Closing here lets a failed flush reach the caller; the close below is then a no-op.
			writer.close();
		}
		finally{
			// Also reached after a successful close, where closing again does nothing; when write
			// threw, a close failure here is only printed so the write exception propagates.
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}




	private void flatObject(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		// add fails when an equal object is already on the path, e.g. a child pointing back to its
		// parent; removing it afterwards lets one object appear in two sibling positions.
		if (!pathToRoot.add(o)) throw new JsonNotTreeException();
		if (!flatPrimitive(o,sb)) flatGenericObject(o,sb);
		pathToRoot.remove(o);
	}

	/**
	 * Returns true when o was written as a value or list; false leaves sb untouched so the caller
	 * writes o as an object.
	 */
	private boolean flatPrimitive(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		// A number or char is written as a string, e.g. 42 becomes "42". A null element or null
		// getter result is written as null.
		if (o == null){
			sb.append("null");
		}
		else if (o instanceof String || o instanceof Boolean || o instanceof Number || o instanceof Character){
			sb.append(wrapString(o.toString()));
		}
		else if (o instanceof Collection){
			flatCollection(o,sb);
		}
		else if (o.getClass().isArray()){
			flatArray(o,o.getClass(),sb);
		}
		else if(isEnum(o.getClass())){
			sb.append(wrapString(((Enum)o).name()));
		}
		else return false;
		return true;
	}

	/**
	 * Walks superclasses because an enum constant with its own body is an anonymous subclass whose
	 * isEnum() is false.
	 */
	private boolean isEnum(Class<? extends Object> type) {
		if(type == null) return false;
		return type.isEnum() || isEnum(type.getSuperclass());
	}

	/**
	 * Fields are written before getters; handleMethods picks separators by checking whether the
	 * last character written is the opening brace.
	 */
	private void flatGenericObject(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		//start object
		try {
			sb.append(OPEN_OBJECT);
			handleFields(o,sb);
			handleMethods(o,sb);
			//end object
			sb.append(CLOSE_OBJECT);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	private void handleMethods(Object o, StringBuilder sb) throws IllegalArgumentException, JsonTypeException, JsonNotTreeException, InvocationTargetException, IllegalAccessException {
		// getMethods returns public methods including inherited ones, while handleFields reads
		// only fields declared by the runtime class itself.
		Method[] methods = o.getClass().getMethods();
		for (Method m : methods) {
			// Without JsonFieldSpec the key is the full method name, e.g. getTotal stays getTotal;
			// the naming policy is not applied.
			String fieldName = m.getName();
			// Method names contain no dot, so indexOf yields -1 and the substring is the whole
			// name, which must begin with get.
			if (m.isAnnotationPresent(JsonDynamic.class) && !m.isAnnotationPresent(JsonIgnore.class) && !m.getReturnType().equals(void.class) && m.getName().substring(m.getName().indexOf('.')+1,m.getName().length()).startsWith(GET)) {
				if(m.isAnnotationPresent(JsonFieldSpec.class)){

					fieldName = m.getAnnotation(JsonFieldSpec.class).value();
				}
				// Accessibility is forced for the call and set back to its earlier state once the
				// entry is written.
				final boolean saveAccess = m.isAccessible();
				m.setAccessible(true);
				// A separator goes before the entry unless the object has no entry yet.
				if (sb.charAt(sb.length()-1) != OPEN_OBJECT) sb.append(OBJECT_SEPARATOR);
				// Unlike a null field, a null getter result is still written, as null.
				flatValidField(fieldName,m.invoke(o),sb);
				m.setAccessible(saveAccess);

			}

		}
	}

	private void handleFields(Object o, StringBuilder sb) throws IllegalArgumentException, JsonTypeException, JsonNotTreeException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Field[] fields = o.getClass().getDeclaredFields();
		boolean hasFlattenAny = false;
		//for fields
		for (Field f : fields){
			// A separator follows every written field. The last one is trimmed below, and the
			// caller closes the object after the getter entries.
			if(tryFlatField(o,f,sb)){
				hasFlattenAny = true;
				sb.append(OBJECT_SEPARATOR);
			}
		}


		// Example: fields a=1 and b=2 leave {"a":"1","b":"2", and trimming drops the final comma;
		// a getter entry then adds its own leading separator.
		if(hasFlattenAny){
			//trim comma
			sb.deleteCharAt(sb.length()-1);
		}
	}

	private boolean tryFlatField(Object o, Field f, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException, IllegalArgumentException, IllegalAccessException, InstantiationException {
		if (f.isAnnotationPresent(JsonIgnore.class) || Modifier.isStatic(f.getModifiers())) return false;
		String fieldName;



		// The annotation value is used as the key verbatim, bypassing the naming policy.
		if(f.isAnnotationPresent(JsonFieldSpec.class)) fieldName = f.getAnnotation(JsonFieldSpec.class).value();
		else{
			StringBuilder tempsb;
			String intermediate;
			switch(namingPolicy){
			case csharp:
				tempsb = new StringBuilder(f.getName());
				tempsb.setCharAt(0, Character.toUpperCase(tempsb.charAt(0)));
				intermediate = tempsb.toString();

				break;
			case none:
			default:
				intermediate = f.getName();
				break;
			}
			fieldName = intermediate;
		}



		boolean accessible = f.isAccessible();
		f.setAccessible(true);

		Object value = f.get(o);
		// A null field is left out entirely, so no key appears for it and the caller adds no
		// separator.
		if(value == null){
			f.setAccessible(accessible);
			return false;
		}
		flatValidField(fieldName,value,sb);
		f.setAccessible(accessible);
		return true;

	}

	private boolean isExposedByGetter(Field f) {
		for(Method m : f.getDeclaringClass().getDeclaredMethods()){
			if (m.getName().equals(getMethodNameFor(f.getName())) && m.getParameterTypes().length == 0 && !m.isAnnotationPresent(JsonIgnore.class)){
				return true;
			}
		}
		return false;
	}

	private String getMethodNameFor(String name) {
		return GET + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * The value goes through flatObject, so it joins the cycle check and dispatches like any other
	 * value.
	 */
	private void flatValidField(String name, Object value, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(wrapString(name)).append(ENTRY_SEPARATOR);
		StringBuilder sbValue = new StringBuilder();
		flatObject(value,sbValue);
		sb.append(sbValue.toString());

	}
	/**
	 * Quotes the text after passing it through StringUtils.escapeString; every key and scalar
	 * value is written through here.
	 */
	private String wrapString(String name) {
		StringBuilder sb = new StringBuilder();
		return sb.append(STRING_INDICATOR).append(StringUtils.escapeString(name)).append(STRING_INDICATOR).toString();

	}

	/**
	 * Elements follow the iterator's order with separators only between them, e.g. a list of 1 and
	 * 2 gives ["1","2"]; null elements become null.
	 */
	private void flatCollection(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(OPEN_ARRAY);
		Collection<?> collection = (Collection<?>) o;

		Iterator<?> iterator = collection.iterator();
		while(iterator.hasNext()){
			Object obj = iterator.next();
			flatObject(obj,sb);
			if(iterator.hasNext()) sb.append(OBJECT_SEPARATOR);
		}


		sb.append(CLOSE_ARRAY);
	}

	/**
	 * Elements are read boxed through Array.get, so primitive arrays work too, e.g. int[]{1,2}
	 * gives ["1","2"]; an empty array gives [].
	 */
	private void flatArray(Object o, Class<?> writeAs, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(OPEN_ARRAY);
		int length = Array.getLength(o);
		if (length == 0){
			sb.append(CLOSE_ARRAY);
			return;
		}
		for (int i = 0; i < length - 1; i++){
			flatObject(Array.get(o,i),sb);
			sb.append(OBJECT_SEPARATOR);
		}
		flatObject(Array.get(o,length-1),sb);
		sb.append(CLOSE_ARRAY);
	}

	/**
	 * Types tryGetPrimitive recognises are parsed straight from the text; any other class needs a
	 * public no-argument constructor, otherwise getConstructor throws.
	 */
	public Object deserialize(String json, Class<?> clazz) throws Exception{
		Object primitive = tryGetPrimitive(json,clazz);
		if (primitive == null){
			Constructor<? extends Object> ctor = clazz.getConstructor();
			boolean save = ctor.isAccessible();
			ctor.setAccessible(true);
			Object o = clazz.getConstructor().newInstance();
			ctor.setAccessible(save);
			primitive = flatGenericObject(json, o);
		}
		return primitive;
	}

	public Object deserialize(File json, Class<?> clazz) throws Exception{
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(json));
			return deserialize(IOUtils.readAll(json),clazz);
		}
		finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A JSON array is rejected, a JSON object fills o, and any other parsed value such as a number
	 * or string is returned in place of o.
	 */
	private Object flatGenericObject(String json, Object o) throws Exception {
		JSONParser parser = new JSONParser();

		Object object = parser.parse(json);
		if (object instanceof JSONArray) {
			throw new IllegalArgumentException("use deserializeArray for arrays, this method can only deserialize json objects");
		} else if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject)object;

			Field[] fields = o.getClass().getDeclaredFields();
			for (Field f: fields){
				int modifiers = f.getModifiers();
				// Only static fields are skipped; a JsonIgnore field is still filled when its key
				// is present.
				if (Modifier.isStatic(modifiers)) continue;
				boolean accessible = f.isAccessible();
				f.setAccessible(true);

				String fieldName;

				if(f.isAnnotationPresent(JsonFieldSpec.class)) fieldName = f.getAnnotation(JsonFieldSpec.class).value();
				else{
					String intermediate;
					StringBuilder sb;
					switch(namingPolicy){
					case csharp:
						sb = new StringBuilder(f.getName());
						sb.setCharAt(0,Character.toUpperCase(sb.charAt(0)));
						intermediate = sb.toString();
						break;
					case none:
					default:
						intermediate = f.getName();
						break;

					}
					fieldName = intermediate;
				}

				// A missing key or JSON null leaves the field with whatever the constructor set.
				Object fieldValue = jsonObject.get(fieldName);
				if (fieldName != null){
					if (fieldValue != null){
						// json-simple renders nested objects and arrays back to JSON text with
						// toString, and scalars to plain text such as 42, which the conversions
						// below parse again.
						handleField(fieldValue.toString(),f,o);
					}
				}
				f.setAccessible(accessible);
			}
			return o;
		}
		return object;
	}

	/**
	 * Order matters: scalar types are checked first, then collections and arrays, and
	 * tryGenericObject takes whatever remains.
	 */
	private boolean handleField(String jsonstring, Field f, Object o) throws Exception {


		if (tryPrimitive(jsonstring,f,o)) return true;
		if (tryCollection(jsonstring,f,o)) return true;
		if (tryArray(jsonstring,f,o)) return true;
		if (tryGenericObject(jsonstring,f,o)) return true;
		return false;
	}

	/**
	 * Returns true in every case, so it is the fallback for any field type the earlier checks
	 * decline.
	 */
	private boolean tryGenericObject(String jsonstring, Field f, Object o) throws Exception {
		f.set(o,deserialize(jsonstring,f.getType()));
		return true;
	}

	/**
	 * A malformed number raises NumberFormatException here rather than falling through to the
	 * other conversions.
	 */
	private boolean tryPrimitive(String jsonstring, Field f, Object o) throws IllegalArgumentException, IllegalAccessException {
		Object obj = tryGetPrimitive(jsonstring,f.getType());
		if (obj == null) return false;
		f.set(o,obj);
		return true;
	}

	/**
	 * Only parameterized collection fields are handled; the first type argument is cast to Class,
	 * so List<String> works while a raw List falls through to later conversions.
	 */
	private boolean tryCollection(String json, Field f, Object o) throws Exception{
		if (isCollection(f.getType())){

			Type genericFieldType = f.getGenericType();
			if (genericFieldType instanceof ParameterizedType){
				ParameterizedType aType = (ParameterizedType) genericFieldType;
				Type[] fieldArgTypes = aType.getActualTypeArguments();
				Class<?> container = f.getType();
				// An interface such as List or Set cannot be instantiated, so a standard
				// implementation of it, a list or a set, is created instead.
				if (container.isInterface()) container = container.isAssignableFrom(ArrayList.class) ? ArrayList.class : LinkedHashSet.class;
				f.set(o, deserializeCollection(json, container,(Class<?>) fieldArgTypes[0]));
				return true;
			}
		}
		return false;
	}

	/**
	 * The container is created by newInstance through its no-argument constructor; each non-null
	 * element is converted as a scalar when possible, otherwise deserialized as a nested object.
	 */
	public Collection deserializeCollection(String json, Class<?> container, Class<?> contained) throws Exception{
		JSONParser parser = new JSONParser();

		JSONArray jsonArray = (JSONArray) parser.parse(json);
		Collection coll = (Collection) container.newInstance();
		for(Object obj : jsonArray){
			// A json null element is read back as null.
			if (obj == null){ coll.add(null); continue; }
			// Numbers written by serialize arrive as JSON strings, e.g. "7", whose text 7 parses
			// back for an Integer element type.
			Object primitive = tryGetPrimitive(obj.toString(), contained);
			if (primitive != null) coll.add(primitive);
			else coll.add(deserialize(obj.toString(), contained));
		}
		return coll;
	}

	public Collection deserializeCollection(File json, Class<?> container, Class<?> contained) throws Exception{
		return deserializeCollection(IOUtils.readAll(json),container,contained);
	}

	/**
	 * Builds an array of the component type sized to the JSON list, converting each element with
	 * deserialize, e.g. ["1","2"] into an int[] of 1 and 2.
	 */
	private boolean tryArray(String json, Field f, Object o) throws Exception{
		Class<?> type = f.getType();
		if(type.isArray()){
			type = f.getType().getComponentType();
			JSONParser parser = new JSONParser();

			JSONArray jsonArray = (JSONArray) parser.parse(json);
			Object array = Array.newInstance(type, jsonArray.size());
			for(int i = 0; i < jsonArray.size(); i++){
				Object value = jsonArray.get(i);
				Object element = (value == null) ? null : deserialize(value.toString(), type);
				Array.set(array, i, element);
			}
			f.set(o,array);
			return true;
		}
		return false;
	}

	/**
	 * An interface passes if it extends Collection, e.g. List. A class passes only as an
	 * AbstractCollection subclass, e.g. ArrayList via AbstractList.
	 */
	private boolean isCollection(Class<?> type){
		if (type.isInterface()) return Collection.class.isAssignableFrom(type);
		do{
			type = type.getSuperclass();
			if (type == null) return false;
		}while(!type.equals(Collection.class) && !type.equals(AbstractCollection.class));

		return true;
	}

	/**
	 * Returns null when the type is not handled here. A char takes only the first character, a
	 * boolean is true only for the text true in any case, and an enum needs its exact constant
	 * name, as serialize writes it.
	 */
	private Object tryGetPrimitive(String s, Class<?> type) {
		Object o = null;
		if (type == String.class) o = s;
		else if (type == Integer.class || type == int.class) o = Integer.parseInt(s);
		else if (type == Double.class || type == double.class) o = Double.parseDouble(s);
		else if (type == Long.class || type == long.class) o = Long.parseLong(s);
		else if (type == Boolean.class || type == boolean.class) o = Boolean.parseBoolean(s);
		else if (type == Float.class || type == float.class) o = Float.parseFloat(s);
		else if (type == Short.class || type == short.class) o = Short.parseShort(s);
		else if (type == Byte.class || type == byte.class) o = Byte.parseByte(s);
		else if (type == Character.class || type == char.class) o = s.charAt(0);
		else if (type.isEnum()){
			o = Enum.valueOf((Class<Enum>)type, s);
		}
		return o;
	}
}
