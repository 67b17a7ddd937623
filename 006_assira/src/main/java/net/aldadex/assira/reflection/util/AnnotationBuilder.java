/*
 * Collects annotation element values by name and builds an annotation instance from them. The same
 * map is handed to the built instance, so param calls made after result() also change what earlier
 * results report.
 */
package net.aldadex.assira.reflection.util;

import java.lang.annotation.Annotation;
import java.util.Map;

import net.aldadex.assira.collection.maps.OpenMap;

public final class AnnotationBuilder<T extends Annotation> {

   private final Class<T> type;
   private final Map<String, Object> params = new OpenMap<>();

   public AnnotationBuilder(Class<T> type) {
      this.type = type;
   }

   public AnnotationBuilder<T> param(String name, Object value) {
      params.put(name, value);
      return this;
   }

   public T result() {
      return AnnotationUtils.make(type, params);
   }
}
