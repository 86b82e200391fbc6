package com.cydelin.orjsonserializer;

import com.cydelin.applicationbase.utils.IOUtils;
import com.pelnotia.lorrizo.orjsonserializer.StringUtils;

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

/**
 * A class implementing json serialization and deserialization at runtime using reflection.
 */
public class JsonSerializer {
	
	/**
	 * The naming policy applies only to fields without JsonFieldSpec.
	 */
	public enum NamingPolicy {
		none,
		csharp;
	}
	
	private static final String GET = "get";
	private static final char CLOSE_ARRAY = ']';
	private static final char OPEN_ARRAY = '[';
	private static final char CLOSE_OBJECT = '}';
	private static final char OPEN_OBJECT = '{';
	private static final char ENTRY_SEPARATOR = ':';
	private static final char OBJECT_SEPARATOR = ',';
	private static final char STRING_INDICATOR = '"';
	
	private HashSet<Object> pathToRoot; // used to determine if the structure being serialized is a tree or not, since any other data structure isn't valid json.
	private NamingPolicy namingPolicy;
	
	public JsonSerializer() {
		namingPolicy = NamingPolicy.none;
	}
	
	public JsonSerializer(NamingPolicy policy) {
		namingPolicy = policy;
	}
	
	/**
	 * Serialize the given object to json.
	 * @param o		the object to serialize.
	 * @return		the json string.
	 * @exception JsonNotTreeException the exception thrown when serializable objects contain a cycle, making the calling structure non-digestible in standard json.
	 * @throws InvocationTargetException if a {@link JsonDynamic} getter throws.
	 */
	public String serialize(Object o) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		StringBuilder sb = new StringBuilder(1000);
		// Reset on every call, so entries left behind by a thrown exception don't carry over.
		// Concurrent calls on one instance would share this set.
		pathToRoot = new HashSet<>();
		flatObject(o, sb);
		return sb.toString();
	}
	
	public void serialize(Object o, File out) throws Exception {
		BufferedWriter bw = null;
		try {
			// Serializing before FileWriter truncates the file keeps the old contents when
			// serialization throws.
			String serialized = serialize(o);
			bw = new BufferedWriter(new FileWriter(out));
			bw.write(serialized);
			// Closing here lets a failed flush reach the caller; the close below is then a no-op.
			bw.close();
		} finally {
			if(bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void flatObject(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		// The set holds only the current ancestor chain, so only cycles throw. Membership uses
		// equals/hashCode, so a value equal to an ancestor also throws.
		if(!pathToRoot.add(o))
			throw new JsonNotTreeException();
		
		// Nulls, strings, numbers, chars, collections, arrays and enums are tried first; anything
		// else becomes an object.
		if(!flatPrimitive(o, sb))
			flatGenericObject(o, sb);
		
		// Removing after the subtree lets one object appear in separate branches without being
		// treated as a cycle.
		pathToRoot.remove(o);
	}
	
	private boolean flatPrimitive(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		// Numbers, booleans and chars are written quoted, e.g. 5 becomes "5" and true becomes
		// "true". Reading them back relies on the field type. A null element is written as null.
		if(o == null)
			sb.append("null");
		else if(o instanceof String || o instanceof Boolean || o instanceof Number || o instanceof Character)
			sb.append(wrapString(o.toString()));
		else if(o instanceof Collection)
			flatCollection(o, sb);
		else if(o.getClass().isArray())
			flatArray(o, o.getClass(), sb);
		else if(isEnum(o.getClass())) // Check if the object is an Enum of any hidden type.
			sb.append(wrapString(((Enum)o).name())); // should use name() instead of toString, since toString might change the enum name.
		else
			return false;
		
		return true;
	}
	
	/**
	 * The recursion ends when getSuperclass returns null above Object.
	 */
	private boolean isEnum(Class<? extends Object> type) {
		if(type == null)
			return false;
		else
			return type.isEnum() || isEnum(type.getSuperclass());
	}
	
	private void flatGenericObject(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		try {
			sb.append(OPEN_OBJECT);
			
			handleFields(o, sb);
			handleMethods(o, sb);
			
			sb.append(CLOSE_OBJECT);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	private void handleMethods(Object o, StringBuilder sb)	throws IllegalArgumentException, JsonTypeException, JsonNotTreeException,
															InvocationTargetException, IllegalAccessException {
		// getMethods returns public methods only, including inherited ones.
		Method[] methods = o.getClass().getMethods();
		for(Method m : methods) {
			String fieldName = m.getName();
			if(m.isAnnotationPresent(JsonDynamic.class) && !m.isAnnotationPresent(JsonIgnore.class) && !m.getReturnType().equals(void.class)) {
				fullLoop:
				{
					// Method names contain no '.', so indexOf gives -1 and the whole name must
					// start with "get".
					if(!m.getName().substring(m.getName().indexOf('.') + 1, m.getName().length()).startsWith(GET))
						break fullLoop;
					// Without JsonFieldSpec the key is the full method name, e.g. "getSize". The
					// naming policy is not applied to getters.
					if(m.isAnnotationPresent(JsonFieldSpec.class))
						fieldName = m.getAnnotation(JsonFieldSpec.class).value();
					boolean saveAccess = m.isAccessible();
					m.setAccessible(true);
					// A separator goes before the entry unless the object has no entry yet.
					if(sb.charAt(sb.length() - 1) != OPEN_OBJECT)
						sb.append(OBJECT_SEPARATOR);
					flatValidField(fieldName, m.invoke(o), sb);
					m.setAccessible(saveAccess);
				}
			}
		}
	}

	/**
	 * Uses declared fields of the runtime class only, so inherited fields are not written. The
	 * caller closes the object after the getter entries.
	 */
	private void handleFields(Object o, StringBuilder sb) throws IllegalArgumentException, JsonTypeException, JsonNotTreeException,
																 InvocationTargetException, IllegalAccessException, InstantiationException {
		Field[] fields = o.getClass().getDeclaredFields();
		
		boolean hasFlattenAny = false;
		
		for(Field f : fields) {

			boolean flattenedField = tryFlatField(o, f, sb);
			if(flattenedField) {
				hasFlattenAny = true;
				sb.append(OBJECT_SEPARATOR);
			}
		}
		
		// Drops the trailing comma, e.g. {"a":"1", becomes {"a":"1" for the caller to close.
		if(hasFlattenAny)
			sb.deleteCharAt(sb.length() - 1);
	}

	private boolean tryFlatField(Object o, Field f, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException,
																			 IllegalArgumentException, IllegalAccessException, InstantiationException {
		
		if(f.isAnnotationPresent(JsonIgnore.class) || Modifier.isStatic(f.getModifiers()))
			return false;
		
		String fieldName;
		
		if(f.isAnnotationPresent(JsonFieldSpec.class))
			fieldName = f.getAnnotation(JsonFieldSpec.class).value();
		else { // implement naming policy
			switch(namingPolicy) {
			
			case none:
				// keep the field name as is
				fieldName = f.getName();
				break;
			case csharp:
				// toggle uppercase of first letter.
				StringBuilder tempsb = new StringBuilder(f.getName());
				// Example: "count" becomes "Count".
				tempsb.setCharAt(0, Character.toUpperCase(tempsb.charAt(0)));
				fieldName = tempsb.toString();
				break;
			default:
				fieldName = f.getName();
				break;
			}
		}
		
		boolean accessible = f.isAccessible();
		f.setAccessible(true);
		Object value = f.get(o);
		// Null fields are omitted rather than written as null.
		if(value == null) {
			f.setAccessible(accessible);
			return false;
		} else {
			flatValidField(fieldName, value, sb);
			f.setAccessible(accessible);
			return true;
		}
	}
	
	/**
	 * Example: "size" becomes "getSize". An empty name throws.
	 */
	private String getMethodNameFor(String name) {
		return GET + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	private void flatValidField(String name, Object value, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(wrapString(name));
		sb.append(ENTRY_SEPARATOR);
		// The value is built in its own buffer and appended after the key and colon.
		StringBuilder sbValue = new StringBuilder();
		flatObject(value, sbValue);
		sb.append(sbValue.toString());
	}
	
	private String wrapString(String name) {
		StringBuilder sb  = new StringBuilder();
		sb.append(STRING_INDICATOR).append(StringUtils.escapeString(name)).append(STRING_INDICATOR);
		return sb.toString();
	}
	
	private void flatCollection(Object o, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(OPEN_ARRAY);
		Collection<?> collection = (Collection<?>) o;
		Iterator<?> iterator = collection.iterator();
		
		while(iterator.hasNext()) {
			Object obj = iterator.next();
			flatObject(obj, sb);
			// Commas go only between elements; an empty collection gives [].
			if(iterator.hasNext())
				sb.append(OBJECT_SEPARATOR);
		}
		
		sb.append(CLOSE_ARRAY);
	}
	
	private void flatArray(Object o, Class<?> writeAs, StringBuilder sb) throws JsonTypeException, JsonNotTreeException, InvocationTargetException {
		sb.append(OPEN_ARRAY);
		
		int length = Array.getLength(o);
		// The loop writes the last element separately, so an empty array must return early as [].
		if(length == 0) {
			sb.append(CLOSE_ARRAY);
			return;
		}
		
		// For length 3, elements 0 and 1 are each followed by a comma, then element 2 and ].
		for(int i = 0; i < length - 1; i++) {
			flatObject(Array.get(o, i), sb);
			sb.append(OBJECT_SEPARATOR);
		}
		
		flatObject(Array.get(o, length - 1), sb);
		sb.append(CLOSE_ARRAY);
	}
	
	/**
	 * Deserialize the given string into an object of the given type.
     * @param json the json string.
     * @param clazz the type.
     * @return The object represented by the json string.
     * @throws Exception if any step of the process is problematic.
	 */
	public Object deserialize(String json, Class<?> clazz) throws Exception {
		
		// For supported primitive, wrapper, String and enum types the text is converted directly.
		// For String the json text is returned unchanged.
		Object primitive = tryGetPrimitive(json, clazz);
		if(primitive == null) {
			
			// getConstructor finds only a public no-arg constructor; without one this throws
			// NoSuchMethodException.
			Constructor<? extends Object> ctor = clazz.getConstructor();
			boolean accessible = ctor.isAccessible();
			ctor.setAccessible(true);
			Object o = clazz.getConstructor().newInstance();
			ctor.setAccessible(accessible);
		
			return flatGenericObject(json, o);
			
		} else {
			
			return primitive;
			
		}
		
	}
	
	/**
	 * Deserialize the given file into an object of the given type.
     * @param json the json file.
     * @param clazz the type.
     * @return The object represented by the json string.
     * @throws Exception if any step of the process is problematic.
	 */
	public Object deserialize(File json, Class<?> clazz) throws Exception {
		
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new FileReader(json));
			return deserialize(IOUtils.readAll(json), clazz);
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private Object flatGenericObject(String json, Object o) throws Exception {
		JSONParser parser = new JSONParser();
		Object object = parser.parse(json);
		
		if(object instanceof JSONArray)
			throw new IllegalArgumentException("use deserializeArray for arrays, this method can only deserialize json objects");
		
		if(object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			Field[] fields = o.getClass().getDeclaredFields();
			
			for(Field f : fields) {
				
				int modifiers = f.getModifiers();
				if(Modifier.isStatic(modifiers))
					continue;
				
				boolean accessible = f.isAccessible();
				f.setAccessible(true);
				
				String fieldName;
				
				if(f.isAnnotationPresent(JsonFieldSpec.class))
					fieldName = f.getAnnotation(JsonFieldSpec.class).value();
				else {
					switch(namingPolicy) {
					
					case none:
						fieldName = f.getName();
						break;
					case csharp:
						StringBuilder sb = new StringBuilder(f.getName());
						sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
						fieldName = sb.toString();
						break;
					default:
						fieldName = f.getName();
						break;
					}
				}
				
				// Missing keys leave the field at the value set by the constructor.
				Object fieldValue = jsonObject.get(fieldName);
				
				if(fieldName != null && fieldValue != null) {
					
					// json-simple objects and arrays print as json text, and strings print without
					// quotes, so the nested deserializers receive raw text.
					handleField(fieldValue.toString(), f, o);

				}
				
				f.setAccessible(accessible);
			}
			
			return o;
			
		} else {
			// Parse results that are neither arrays nor objects are returned as parsed, not the
			// new instance.
			return object;
		}
	}
	
	private boolean handleField(String jsonstring, Field f, Object o) throws Exception {
		
		// This order matters: tryGenericObject always returns true, so it is the fallback.
		if(	tryPrimitive(jsonstring, f, o) ||
			tryCollection(jsonstring, f, o) ||
			tryArray(jsonstring, f, o) ||
			tryGenericObject(jsonstring, f, o))
			return true;
		
		return false;
	}

	private boolean tryGenericObject(String jsonstring, Field f, Object o) throws Exception {
		f.set(o, deserialize(jsonstring, f.getType()));
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean tryPrimitive(String jsonstring, Field f, Object o) throws IllegalArgumentException, IllegalAccessException {
		Class<?> type = f.getType();
		
		Object obj = tryGetPrimitive(jsonstring, type);
		if(obj == null)
			return false;
		f.set(o, obj);
		return true;
	}
	
	private boolean tryCollection(String json, Field f, Object o) throws Exception {
		
		if(!isCollection(f.getType()))
			return false;
		
		Type genericFieldType = f.getGenericType();

	    if(genericFieldType instanceof ParameterizedType){
	        ParameterizedType aType = (ParameterizedType) genericFieldType;
	        Type[] fieldArgTypes = aType.getActualTypeArguments();
	        // Only the first type argument is used, and it must be a plain class. A nested generic
	        // such as List<List<X>> fails this cast.
	        Class<?> container = f.getType();
	        // An interface such as List or Set cannot be instantiated, so a standard
	        // implementation of it, a list or a set, is created instead.
	        if(container.isInterface())
	        	container = container.isAssignableFrom(ArrayList.class) ? ArrayList.class : LinkedHashSet.class;
	        f.set(o, deserializeCollection(json, container, (Class<?>) fieldArgTypes[0]));
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Deserialize a json string repesenting a json array into a generic collection.
	 * @param json the json string.
	 * @param container the type of the collection (e.g ArrayList.class), to which the json string should be deserialized.
	 * @param contained the type of objects that make up the contents of the collection.
	 * @return The collection represented by the json string.
	 * @throws Exception if any step of the process is problematic.
	 */
	public Collection deserializeCollection(String json, Class<?> container, Class<?> contained) throws Exception {
		JSONParser parser = new JSONParser();
		JSONArray jsonArray = (JSONArray) parser.parse(json);
		
		// The container must be a concrete class with a no-arg constructor.
		Collection coll = (Collection) container.newInstance();
		
		for(Object obj : jsonArray) {
			// A json null element is read back as null.
			if(obj == null) {
				coll.add(null);
				continue;
			}
			Object primitive = tryGetPrimitive(obj.toString(), contained);
			if(primitive != null)
				coll.add(primitive);
			else
				coll.add(deserialize(obj.toString(), contained));
		}
		
		return coll;
	}
	
	/**
	 * Deserialize a json file repesenting a json array into a generic collection.
	 * @param json the json file.
	 * @param container the type of the collection (e.g ArrayList.class), to which the json string should be deserialized.
	 * @param contained the type of objects that make up the contents of the collection.
	 * @return The collection represented by the json string.
	 * @throws Exception if any step of the process is problematic.
	 */
	public Collection deserializeCollection(File json, Class<?> container, Class<?> contained) throws Exception {
		return deserializeCollection(IOUtils.readAll(json), container, contained);
	}
	
	private boolean tryArray(String json, Field f, Object o) throws Exception {
		Class<?> type = f.getType();
		if(type.isArray()) {
			type = f.getType().getComponentType();
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = (JSONArray) parser.parse(json);
			
			// The length comes from the json array size, and each element is deserialized as the
			// component type.
			Object array = Array.newInstance(type, jsonArray.size());
			
			for(int i = 0; i < jsonArray.size(); i++) {
				Object value = jsonArray.get(i);
				Object element = (value == null) ? null : deserialize(value.toString(), type);
				Array.set(array, i, element);
			}
			
			f.set(o, array);
			return true;
		}
		
		return false;
	}

	/**
	 * An interface such as List passes if it extends Collection. For a class only the superclass
	 * chain is walked, starting above type itself.
	 */
	private boolean isCollection(Class<?> type) {
		if(type.isInterface())
			return Collection.class.isAssignableFrom(type);
		do {
			type = type.getSuperclass();
			if(type == null)
				return false;
		} while(!type.equals(Collection.class) && !type.equals(AbstractCollection.class));
		
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private Object tryGetPrimitive(String s, Class<?> type) {
		Object o = null;
		
		if(	type == String.class ) {
			o = s;
		} else if (type == Integer.class ||
				type == Integer.TYPE) {
			o = Integer.parseInt(s);
		} else if(type == Double.class ||
				 type == Double.TYPE) {
			o = Double.parseDouble(s);
		} else if(type == Long.class ||
				 type == Long.TYPE) {
			o = Long.parseLong(s);
		} else if(type == Boolean.class ||
				 type == Boolean.TYPE) {
			o = Boolean.parseBoolean(s);
		} else if(type == Float.class ||
				 type == Float.TYPE) {
			o = Float.parseFloat(s);
		} else if(type == Short.class ||
				 type == Short.TYPE) {
			o = Short.parseShort(s);
		} else if(type == Byte.class ||
				 type == Byte.TYPE) {
			o = Byte.parseByte(s);
		} else if(type == Character.class ||
				 type == Character.TYPE) {
			o = s.charAt(0);
		} else if(type.isEnum()) {
			Object obj = null;
			try {
				// An unknown constant name throws IllegalArgumentException. The finally does not
				// stop it from propagating.
				obj = Enum.valueOf((Class<Enum>) type, s);
			} finally {
				o = obj;
			}
		}
		
		return o;
	}
}
