/*
 * Generates classes with javassist at run time. makeInterfaceFromAbstract turns a class's abstract
 * methods into a new interface. addAnnotation attaches a runtime-visible annotation built from a
 * name-to-value map. Both use one static ClassPool shared by all callers, and getMemberValue
 * converts each plain Java value into the matching javassist annotation value.
 */
package com.lordetia.corp.libs.jpa.factory;

import java.lang.annotation.Annotation;
import java.util.Map;

import javassist.ClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.Modifier;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.AttributeInfo;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.BooleanMemberValue;
import javassist.bytecode.annotation.ByteMemberValue;
import javassist.bytecode.annotation.CharMemberValue;
import javassist.bytecode.annotation.ClassMemberValue;
import javassist.bytecode.annotation.DoubleMemberValue;
import javassist.bytecode.annotation.FloatMemberValue;
import javassist.bytecode.annotation.IntegerMemberValue;
import javassist.bytecode.annotation.LongMemberValue;
import javassist.bytecode.annotation.MemberValue;
import javassist.bytecode.annotation.ShortMemberValue;
import javassist.bytecode.annotation.StringMemberValue;
import lombok.SneakyThrows;

public abstract class JavassistAssist
{

	public static final String INTERFACE_SUFFIX = "$Interface";

	private static final ClassPool pool = new ClassPool ();

	static
	{
		// insertClassPath puts the context class loader of whichever thread first loads this class
		// at the front, so it is searched before the system path.
		pool.appendSystemPath ();

		final ClassPath cp = new LoaderClassPath (Thread.currentThread ().getContextClassLoader ());
		pool.insertClassPath (cp);
	}

	@SneakyThrows
	public static CtClass makeInterfaceFromAbstract (final Class<?> clss)
	{
		final CtClass abstractClass = pool.get (clss.getName ());
		// The interface is named after the class plus INTERFACE_SUFFIX, e.g. com.x.FooRepo becomes
		// com.x.FooRepo$Interface.
		final CtClass iface = pool.makeInterface (clss.getName () + INTERFACE_SUFFIX);

		// getMethods also returns inherited non-private methods, so abstract methods declared
		// higher in the hierarchy are copied too. Only methods with the ABSTRACT modifier are
		// taken.
		for (final CtMethod m : abstractClass.getMethods ())
		{
			if ((m.getModifiers () & Modifier.ABSTRACT) == Modifier.ABSTRACT)
			{
				addAbstractMethod (iface, m);
			}
		}

		return iface;
	}

	@SneakyThrows
	private static void addAbstractMethod (final CtClass clss, final CtMethod old)
	{
		final CtMethod m = CtNewMethod.abstractMethod (old.getReturnType (), old.getName (), old.getParameterTypes (), old.getExceptionTypes (), clss);
		clss.addMethod (m);

		// Runtime-visible annotations are carried over to the new method. The attribute is copied
		// into the interface's constant pool because its indexes refer to the old class file.
		final AnnotationsAttribute attr = (AnnotationsAttribute) old.getMethodInfo ().getAttribute ("RuntimeVisibleAnnotations");
		if (attr != null)
		{
			final AttributeInfo info = attr.copy (clss.getClassFile ().getConstPool (), null);
			m.getMethodInfo ().addAttribute (info);
		}
	}

	@SneakyThrows
	public static void addAnnotation (final CtClass clss, final Class<? extends Annotation> annotationClass, final Map<String, Object> attrs)
	{
		final ConstPool cp = clss.getClassFile ().getConstPool ();
		// Every map entry becomes a member of one annotation, held in a new
		// RuntimeVisibleAnnotations attribute on the class.
		final AnnotationsAttribute info = new AnnotationsAttribute (cp, "RuntimeVisibleAnnotations");

		final javassist.bytecode.annotation.Annotation annotation = new javassist.bytecode.annotation.Annotation (cp, clss.getClassPool ()
				.get (annotationClass.getName ()));
		for (final Map.Entry<String, Object> attr : attrs.entrySet ())
		{
			annotation.addMemberValue (attr.getKey (), getMemberValue (attr.getValue (), cp));
		}

		info.setAnnotation (annotation);
		clss.getClassFile ().addAttribute (info);
	}

	public static MemberValue getMemberValue (final Object obj, final ConstPool cp)
	{
		// Boxed primitives, String and Class are handled, and a Class is stored by its name. Any
		// other type, and null, yields null.
		MemberValue memberValue = null;
		if (obj instanceof Boolean)
		{
			memberValue = new BooleanMemberValue ((Boolean) obj, cp);
		}
		else if (obj instanceof Byte)
		{
			memberValue = new ByteMemberValue ((Byte) obj, cp);
		}
		else if (obj instanceof Character)
		{
			memberValue = new CharMemberValue ((Character) obj, cp);
		}
		else if (obj instanceof Class)
		{
			memberValue = new ClassMemberValue (((Class) obj).getName (), cp);
		}
		else if (obj instanceof Double)
		{
			memberValue = new DoubleMemberValue ((Double) obj, cp);
		}
		else if (obj instanceof Float)
		{
			memberValue = new FloatMemberValue ((Float) obj, cp);
		}
		else if (obj instanceof Integer)
		{
			memberValue = new IntegerMemberValue ((Integer) obj, cp);
		}
		else if (obj instanceof Long)
		{
			memberValue = new LongMemberValue ((Long) obj, cp);
		}
		else if (obj instanceof Short)
		{
			memberValue = new ShortMemberValue ((Short) obj, cp);
		}
		else if (obj instanceof String)
		{
			memberValue = new StringMemberValue ((String) obj, cp);
		}
		return memberValue;
	}

}
