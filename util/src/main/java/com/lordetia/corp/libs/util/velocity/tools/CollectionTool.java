/*
 * Joins the elements of a collection into one string for Velocity templates, with a separator
 * after each element except the last. A pluggable serializer turns each element into text: by
 * default its toString, or a serializer built by elSerializer. That serializer rewrites a short
 * #{...} placeholder syntax into Velocity references and evaluates it against the element through
 * VelocityUtils.eval.
 */
package com.lordetia.corp.libs.util.velocity.tools;

import com.lordetia.corp.libs.util.velocity.VelocityUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;

import org.apache.velocity.tools.generic.SafeConfig;

public class CollectionTool extends SafeConfig {
	
	public interface CollectionToolSerializer {
		String serialize(Object obj);
	}
	
	@AllArgsConstructor
	private static final class ExpressionCollectionToolSerializer implements CollectionToolSerializer {
		
		private String expression;
		
		@Override
		@SneakyThrows
		public String serialize(Object obj) {
			// This map is the evaluation context: "data" holds the element and "toStringValue" its
			// toString, so a null element fails here.
			Map<String, Object> objMap = new HashMap<>();
			objMap.put("data", obj);
			objMap.put("toStringValue", obj.toString());
			
			// For enum constants "enum" gets the lowercased name(), so a constant RED renders
			// #{enum} as "red".
			if(obj.getClass().isEnum()) {
				Method m = obj.getClass().getMethod("name");
				objMap.put("enum", m.invoke(obj).toString().toLowerCase());
			}
			
			// Order matters: #{} and #{enum} must be rewritten before the general #{ rule turns
			// them into data references. For example, "#{id}: #{}" becomes "$!{data.id}:
			// $!{toStringValue}", and the quiet $! form renders missing values as empty.
			String expReal = expression
				.replaceAll("#\\{}", "\\$!{toStringValue}")
				.replaceAll("#\\{enum}", "\\$!{enum}")
				.replaceAll("#\\{", "\\$!{data.");
			
			return VelocityUtils.eval(expReal, objMap);
		}
		
	}
	
	private static final class DefaultCollectionToolSerializer implements CollectionToolSerializer {
		@Override
		public String serialize(Object obj) {
			return obj.toString();
		}
	}
	
	public CollectionToolSerializer elSerializer(String expression) {
		return new ExpressionCollectionToolSerializer(expression);
	}
	
	public String join(Collection<?> objList) {
		// Uses ", " as the default separator.
		return join(objList, ", ");
	}
	
	public String join(Collection<?> objList, String splitter) {
		return join(objList, splitter, new DefaultCollectionToolSerializer());
	}
	
	public String join(Collection<?> objList, String splitter, CollectionToolSerializer serializer) {
		StringBuilder sb = new StringBuilder();
		
		// Every element is followed by the separator, so [a, b] with ", " builds "a, b, " before
		// the trim below.
		for(Object obj : objList) {
			sb.append(serializer.serialize(obj)).append(splitter);
		}
		
		// Drop the trailing separator
		if(!objList.isEmpty() && sb.length() >= splitter.length()) {
			sb.delete(sb.length() - splitter.length(), sb.length());
		}
		
		return sb.toString(); 
	}
	
	
	
}
