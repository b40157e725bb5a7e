/*
 * Builds toString text for any object by reading its fields through reflection, appending each
 * accepted field's name and value to the ToStringStyle output of the base builder. It starts at
 * the object's own class and climbs its superclasses. Fields decide which fields count: statics,
 * transients, a list of excluded names, and a class at which the climb stops. buildString and
 * buildWithOptions construct a builder and call toString in one step.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringStyle;

public class ReflectiveToStringBuilder extends ToStringBuilderBase
{
    /**
     * Must be sorted, because shouldAppendField searches it with Arrays.binarySearch; null
     * excludes nothing.
     */
    public String[] excludeFieldNames;

    public boolean appendStatics = false;

    public boolean appendTransients = false;

    /**
     * Highest class whose declared fields are appended; null climbs all the way to Object.
     */
    public Class<?> upToClass = null;

    /**
     * Builds a toString value from the fields of the object, including inherited
     * ones, leaving out transient and static fields and fields whose name
     * contains '$'.
     *
     * @param object The Object to be output
     * @return The String output using the given style
     */
    public static String buildString(Object object, ToStringStyle toStringStyle) {
        return buildWithOptions(object, toStringStyle,
                false, false, null);
    }

    public ReflectiveToStringBuilder(Object buildObject, ToStringStyle toStringStyle, StringBuffer buffer)
    {
        super(buildObject, toStringStyle, buffer);
    }

    public ReflectiveToStringBuilder(Object buildObject, ToStringStyle toStringStyle)
    {
        super(buildObject, toStringStyle);
    }

    public ReflectiveToStringBuilder(Object buildObject)
    {
        super(buildObject);
    }

    /**
     * setUpToClass runs after the base constructor so that getObject is available for its instance
     * check.
     */
    public <T> ReflectiveToStringBuilder(T obj, ToStringStyle toStringStyle, StringBuffer sb, Class<? super T> reflectUpToClass, boolean outputTransients, boolean outputStatics)
    {
        super(obj, toStringStyle, sb);
        setUpToClass(reflectUpToClass);
        setAppendTransients(outputTransients);
        setAppendStatics(outputStatics);
    }

    public Object getFieldValue(Field field)
            throws IllegalArgumentException, IllegalAccessException
    {
        return field.get(getObject());
    }

    public Class<?> getUpToClass()
    {
        return upToClass;
    }

    public boolean isAppendStatics()
    {
        return appendStatics;
    }

    public boolean isAppendTransients()
    {
        return appendTransients;
    }

    /**
     * A null object gives the style's null text. Otherwise fields are appended subclass first, up
     * to and including upToClass. E.g. for C extends B extends A with upToClass B, fields of C and
     * then B are appended and A is skipped.
     */
    @Override
    public String toString()
    {
        if (getObject() == null)
            return getStyle().getNullText();
        Class clazz = getObject().getClass();
        appendFieldsIn(clazz);
        for (; clazz.getSuperclass() != null && clazz != getUpToClass(); appendFieldsIn(clazz))
            clazz = clazz.getSuperclass();

        return super.toString();
    }

    /**
     * reflectUpToClass must be null or a class the object is an instance of; otherwise
     * setUpToClass throws IllegalArgumentException. No buffer is supplied here.
     */
    public static <T> String buildWithOptions(T buildObj, ToStringStyle toStringStyle, boolean outputTransients, boolean outputStatics, Class<? super T> reflectUpToClass)
    {
        return (new ReflectiveToStringBuilder(buildObj, toStringStyle, null, reflectUpToClass, outputTransients, outputStatics)).toString();
    }

    public void setAppendStatics(boolean appendStatics)
    {
        this.appendStatics = appendStatics;
    }

    public void setAppendTransients(boolean appendTransients)
    {
        this.appendTransients = appendTransients;
    }

    /**
     * Rejects names containing '$', then transient and static fields unless their switch is on,
     * then names found in excludeFieldNames.
     */
    public boolean shouldAppendField(Field field)
    {
        if (field.getName().indexOf('$') != -1)
            return false;
        if (Modifier.isTransient(field.getModifiers()) && !isAppendTransients())
            return false;
        if (Modifier.isStatic(field.getModifiers()) && !isAppendStatics())
            return false;
        return excludeFieldNames == null || Arrays.binarySearch(excludeFieldNames, field.getName()) < 0;
    }

    /**
     * For an array class, appends the array's element detail through the style instead of fields.
     * Otherwise it makes every declared field accessible, private ones included. It then appends
     * those that pass shouldAppendField, in the order getDeclaredFields returns them.
     */
    public void appendFieldsIn(Class<?> clazz)
    {
        if (clazz.isArray())
        {
            appendArrayDetail(getObject());
            return;
        }
        Field fields[] = clazz.getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        for (Field field : fields) {
            String fieldName = field.getName();
            if (shouldAppendField(field))
                try
                {
                    Object fieldValue = getFieldValue(field);
                    append(fieldName, fieldValue);
                }
                catch (IllegalAccessException e)
                {
                    // Access should not fail once setAccessible has succeeded, so a failure
                    // surfaces as an unchecked InternalError.
                    throw new InternalError("Unexpected IllegalAccessException: " + e.getMessage());
                }
        }

    }

    /**
     * Null is always accepted, and so is any class while the object itself is null; otherwise the
     * object must be an instance of the class.
     */
    public void setUpToClass(Class<?> clazz)
    {
        if (clazz != null)
        {
            Object object = getObject();
            if (object != null && !clazz.isInstance(object))
                throw new IllegalArgumentException("Specified class is not a superclass of the object");
        }
        upToClass = clazz;
    }

    public ReflectiveToStringBuilder appendArrayDetail(Object array)
    {
        // Passes no field name, so the element detail is written without a field label.
        getStyle().reflectionAppendArrayDetail(getStringBuffer(), null, array);
        return this;
    }
}
