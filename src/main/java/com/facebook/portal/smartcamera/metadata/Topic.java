package com.facebook.portal.smartcamera.metadata;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The name is the Bundle key. Two topics with the same name overwrite each other in a bundle.
 */
public abstract class Topic<T> {
  /**
   * Base class for a metadata "Topic." Each Topic has:
   * 1. An associated type. (Must be serializable; can be primitive type, bundle, parcelable,
   *        or a list of items that fit one of the previous requirements.)
   * 2. A name, which must be unique across all topics. It is generally safer to use only
   *        [a-zA-Z0-9_] in names, as a forward compatibility measure (avoiding the need to escape).
   *
   *    All topics should declare a constant that is set to a dummy object covering the full
   *    lifetime of the app, eg:
   *
   *        public class BlurTopic extends World<Float> {
   *          public static final BlurTopic KEY = new BlurTopic();
   *
   *          private BlurTopic() { super("blur", Float.class); }
   *      }
   *
   *    The class-specific name is useful for places that need to compare two topics for identity
   *    (the alternative would be use of the runtime Class<?> that might not be explicit in the
   *    calling code). It also provides a minor warning regarding assignments: you can only use
   *    the topic "KEY" to interact with values of that topic. Attempts to do copyPasta will
   *    likely make the compiler -- or future readers -- suspicious.
   *
   * 3. A domain. The domain groups values into two categories:
   *      World:  These topics are generally distinct from the camera view itself, and cannot
   *              be linked to an area of the image frame, ie: A3D object location, person
   *              profile info.
   *      Frame:  These topics are meaningful values generated from the image frame or data
   *              associated from some specific pixels in the frame. The metadata for these
   *              topics are often less safe to pass on, as the image frame may contain private
   *              information such as faces, documents, etc ...
   *
   * Topics provide overloaded accessor methods to read and write their associated data. (This mechanism
   * frees us from the need to add specific keys for every type and value to be stored in the bundle.)
   */

  private final String mName;
  /**
   * copy dispatches on this exact class. For example, FullFovAspectRatio registers float.class,
   * which picks the putFloat branch.
   */
  private final Class<? extends T> mType;

  public Topic(
    String name,
    Class<? extends T> type
  ) {
    mName = name;
    mType = type;
  }


  public String getName() {
    return mName;
  }

  public Class<? extends T> getType() {
    return mType;
  }

  /** Value describing the world around a camera sensor. Often not safe to share outside process. */
  public static abstract class World<T> extends Topic<T> {

    public World(String name, Class<? extends T> type) {
      super(name, type);
    }
  }

  /** Values linked to a specific area of a camera sensor's frame. */
  public static abstract class Frame<T> extends Topic<T> {

    public Frame(String name, Class<? extends T> type) {
      super(name, type);
    }

    public static final class Crop extends Frame<RectF> {

      /**
       * The constructor is private, so KEY is the only instance.
       */
      public static final Crop KEY = new Crop();

      private Crop() {
        super("crop", RectF.class);
      }

      public static void write(MetadataBundle bundle, RectF crop) {
        bundle.getData().putParcelable(KEY.getName(), crop);
      }

      public static RectF read(MetadataBundle bundle) {
        // Returns null when the key is absent or holds a value that is not a RectF.
        return bundle.getData().getParcelable(KEY.getName());
      }
    }

    public static final class FullFovAspectRatio extends Frame<Float> {

      public static final FullFovAspectRatio KEY = new FullFovAspectRatio();

      private FullFovAspectRatio() {
        // The primitive float.class is used here. copy treats it the same as Float.class.
        super("full_fov_aspect_ratio", float.class);
      }

      public static void write(MetadataBundle bundle, float fullFovAspectRatio) {
        bundle.getData().putFloat(KEY.getName(), fullFovAspectRatio);
      }

      public static float read(MetadataBundle bundle) {
        // getFloat returns 0.0f when the key is absent, so a missing value reads as 0. Check
        // containsTopic to tell the two apart.
        return bundle.getData().getFloat(KEY.getName());
      }
    }
  }

  /**
   * Copy the contents of a topic's value from one metadata bundle into another.
   */
  public static void copy(Topic<?> topic, MetadataBundle from, MetadataBundle to) {
    copy(topic, from.getData(), to.getData());
  }

  @SuppressWarnings("unchecked")
  protected static void copy(Topic<?> topic, Bundle from, Bundle to) {
    // A missing source key throws rather than writing a default such as 0 or null into the target.
    if (!from.containsKey(topic.getName())) {
      throw new IllegalStateException("source does not contain topic: " + topic.getName());
    }

    Class<?> type = topic.getType();
    // Each branch accepts the primitive and the boxed class alike.
    if (type == boolean.class || type == Boolean.class) {
      to.putBoolean(topic.getName(), from.getBoolean(topic.getName()));
    } else if (type == byte.class || type == Byte.class) {
      to.putByte(topic.getName(), from.getByte(topic.getName()));
    } else if (type == short.class || type == Short.class) {
      to.putShort(topic.getName(), from.getShort(topic.getName()));
    } else if (type == int.class || type == Integer.class) {
      to.putInt(topic.getName(), from.getInt(topic.getName()));
    } else if (type == long.class || type == Long.class) {
      to.putLong(topic.getName(), from.getLong(topic.getName()));
    } else if (type == float.class || type == Float.class) {
      to.putFloat(topic.getName(), from.getFloat(topic.getName()));
    } else if (type == double.class || type == Double.class) {
      to.putDouble(topic.getName(), from.getDouble(topic.getName()));
    } else if (Parcelable.class.isAssignableFrom(type)) {
      to.putParcelable(topic.getName(), from.getParcelable(topic.getName()));
    } else if (type == boolean[].class || type == Boolean[].class) {
      to.putBooleanArray(topic.getName(), from.getBooleanArray(topic.getName()));
    } else if (type == byte[].class || type == Byte[].class) {
      to.putByteArray(topic.getName(), from.getByteArray(topic.getName()));
    } else if (type == short[].class || type == Short[].class) {
      to.putShortArray(topic.getName(), from.getShortArray(topic.getName()));
    } else if (type == int[].class || type == Integer[].class) {
      to.putIntArray(topic.getName(), from.getIntArray(topic.getName()));
    } else if (type == long[].class || type == Long[].class) {
      to.putLongArray(topic.getName(), from.getLongArray(topic.getName()));
    } else if (type == float[].class || type == Float[].class) {
      to.putFloatArray(topic.getName(), from.getFloatArray(topic.getName()));
    } else if (type == double[].class || type == Double[].class) {
      to.putDoubleArray(topic.getName(), from.getDoubleArray(topic.getName()));
    } else if (type.isArray() && Parcelable.class.isAssignableFrom(type.getComponentType())) {
      to.putParcelableArray(
        topic.getName(),
        from.getParcelableArray(topic.getName())
      );
    } else if (type == ArrayList.class) {
      to.putParcelableArrayList(
        topic.getName(),
        from.getParcelableArrayList(topic.getName())
      );
    } else {
      // Any other type ends here, including String, because it is not Parcelable.
      throw new UnsupportedOperationException("Unsupported type: " + type);
    }
  }

  @SuppressWarnings("unchecked")
  protected static <T> ArrayList<T> toArrayList(List<T> list) {
    // An ArrayList argument is returned as the same instance, so later changes show in the
    // caller's list. Other lists are copied.
    if (list instanceof ArrayList) {
      return (ArrayList<T>) list;
    }
    return new ArrayList<>(list);
  }

  /**
   * Neater syntax for cast of Class<?>
   */
  @SuppressWarnings("unchecked")
  protected static <T> Class<T> castClass(Class<?> clazz) {
    // Unchecked cast with no runtime check. A wrong type only fails later, with a
    // ClassCastException where a value is used.
    return (Class<T>) clazz;
  }

  /**
   * Neater syntax for cast of List<?>
   */
  @SuppressWarnings("unchecked")
  protected static <T> List<T> castList(List<?> list) {
    // Unchecked cast with no runtime check. Mismatched elements fail later, when they are read as
    // T.
    return (List<T>) list;
  }
}
