/*
 * Pairs a property name with a Java type so that the property's value can be moved between bundles
 * using the Bundle getter and putter for that type. copy picks the accessor through a chain of
 * type checks, in which boxed and primitive forms share a branch. It throws when the source lacks
 * the name or when no branch matches the type. The static name set decides which property names,
 * and so which SessionPropertiesBundle contents, count as supported. The cast helpers give
 * subclasses typed Class and List references.
 */
package com.facebook.portal.smartcamera.control;

import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.portal.smartcamera.base.type.SessionPropertiesBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A named, typed property of a camera session whose value is stored in a bundle.
 *
 * @param <T> the type used to describe a value for a {@link SessionProperty}
 */
public abstract class SessionProperty<T> {
  /**
   * The set is empty, so isSupportedProperty returns false for every name and isSupportedBundle
   * accepts only a bundle with no keys.
   */
  private static final Set<String> SUPPORTED_SESSION_PROPERTY_NAMES = Collections.emptySet();

  public static boolean isSupportedProperty(final String property) {
    return SUPPORTED_SESSION_PROPERTY_NAMES.contains(property);
  }

  public static boolean isSupportedBundle(final SessionPropertiesBundle sessionPropertiesBundle) {
    // Stops at the first key that is not in the supported set; a bundle with no keys passes.
    for (final String sessionPropertyName : sessionPropertiesBundle.getData().keySet()) {
      if (!isSupportedProperty(sessionPropertyName)) {
        return false;
      }
    }
    return true;
  }

  private final String mName;
  /**
   * Selects the Bundle accessor in copy; a type with no matching branch there makes copy throw
   * UnsupportedOperationException.
   */
  private final Class<? extends T> mType;

  public SessionProperty(final String name, final Class<? extends T> type) {
    mName = name;
    mType = type;
  }

  public String getName() {
    return mName;
  }

  public Class<? extends T> getType() {
    return mType;
  }

  public static void copy(final SessionProperty<?> sessionProperty,
                          final SessionPropertiesBundle from,
                          final SessionPropertiesBundle to) {
    // Unwraps both SessionPropertiesBundle objects to their Bundles and copies one property's
    // value across, overwriting any value under that name in the target.
    copy(sessionProperty, from.getData(), to.getData());
  }

  protected static void copy(final SessionProperty<?> sessionProperty,
                             final Bundle from,
                             final Bundle to) {
    // Checked first because Bundle getters return a default (false, 0 or null) for absent keys,
    // which would otherwise be copied without notice.
    if (!from.containsKey(sessionProperty.getName())) {
      throw new IllegalStateException(
          "source does not contain SessionProperty: " + sessionProperty.getName());
    }
    final Class<?> type = sessionProperty.getType();
    // The first matching branch wins; for example, a property of type Integer.class takes the int
    // branch and is copied with getInt and putInt.
    if (type == boolean.class || type == Boolean.class) {
      to.putBoolean(sessionProperty.getName(), from.getBoolean(sessionProperty.getName()));
    } else if (type == byte.class || type == Byte.class) {
      to.putByte(sessionProperty.getName(), from.getByte(sessionProperty.getName()));
    } else if (type == short.class || type == Short.class) {
      to.putShort(sessionProperty.getName(), from.getShort(sessionProperty.getName()));
    } else if (type == int.class || type == Integer.class) {
      to.putInt(sessionProperty.getName(), from.getInt(sessionProperty.getName()));
    } else if (type == long.class || type == Long.class) {
      to.putLong(sessionProperty.getName(), from.getLong(sessionProperty.getName()));
    } else if (type == float.class || type == Float.class) {
      to.putFloat(sessionProperty.getName(), from.getFloat(sessionProperty.getName()));
    } else if (type == double.class || type == Double.class) {
      to.putDouble(sessionProperty.getName(), from.getDouble(sessionProperty.getName()));
    } else if (Parcelable.class.isAssignableFrom(type)) {
      to.putParcelable(sessionProperty.getName(), from.getParcelable(sessionProperty.getName()));
    } else if (type == boolean[].class || type == Boolean[].class) {
      to.putBooleanArray(sessionProperty.getName(), from.getBooleanArray(sessionProperty.getName()));
    } else if (type == byte[].class || type == Byte[].class) {
      to.putByteArray(sessionProperty.getName(), from.getByteArray(sessionProperty.getName()));
    } else if (type == short[].class || type == Short[].class) {
      to.putShortArray(sessionProperty.getName(), from.getShortArray(sessionProperty.getName()));
    } else if (type == int[].class || type == Integer[].class) {
      to.putIntArray(sessionProperty.getName(), from.getIntArray(sessionProperty.getName()));
    } else if (type == long[].class || type == Long[].class) {
      to.putLongArray(sessionProperty.getName(), from.getLongArray(sessionProperty.getName()));
    } else if (type == float[].class || type == Float[].class) {
      to.putFloatArray(sessionProperty.getName(), from.getFloatArray(sessionProperty.getName()));
    } else if (type == double[].class || type == Double[].class) {
      to.putDoubleArray(sessionProperty.getName(), from.getDoubleArray(sessionProperty.getName()));
    } else if (type.isArray() && Parcelable.class.isAssignableFrom(type.getComponentType())) {
      to.putParcelableArray(sessionProperty.getName(),
                            from.getParcelableArray(sessionProperty.getName()));
    } else if (type == ArrayList.class) {
      to.putParcelableArrayList(sessionProperty.getName(),
                                from.getParcelableArrayList(sessionProperty.getName()));
    } else {
      throw new UnsupportedOperationException("Unsupported type: " + type);
    }

  }

  protected static <T> ArrayList<T> toArrayList(List<T> list) {
    // Returns the same instance when list is already an ArrayList, otherwise a copy; a null list
    // throws from the ArrayList copy constructor.
    return list instanceof ArrayList ? (ArrayList<T>)list : new ArrayList<>(list);
  }

  /*
    These helpers are to work around a lack of reified generics.
  */

  protected static <T> Class<T> castClass(final Class<?> clazz) {
    // noinspection unchecked
    return (Class<T>)clazz;
  }

  /**
   * Unchecked cast: the element type is not verified here, so a wrong T appears only as a
   * ClassCastException when an element is later used as T.
   */
  protected static <T> List<T> castList(final List<?> list) {
    // noinspection unchecked
    return (List<T>)list;
  }
}
