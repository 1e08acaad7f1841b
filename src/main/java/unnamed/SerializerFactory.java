/*
 * Declares Jackson serializer factory methods, one per kind of JavaType: array, map, collection,
 * reference, collection-like and map-like types, plus a plain JavaType. Each receives the
 * serialization config, the type and its bean description; the container variants also receive a
 * TypeSerializer and a value serializer, and the map variants a key serializer.
 * NullSerializerFactory returns null from every method, so it supplies no serializer for any type.
 * Its reference-type variant, createEnumSerializer, does not return null directly but delegates to
 * createSimpleSerializer, which in this class also returns null.
 */
package unnamed;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.type.ArrayType;
import com.fasterxml.jackson.databind.type.CollectionLikeType;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapLikeType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.ReferenceType;

public interface SerializerFactory {
    /**
     * Receives array types, with a TypeSerializer and a serializer for the elements.
     */
    JsonSerializer<?> createAnnotatedSerializer(SerializationConfig config, ArrayType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * The only variant with no element, key or type serializer, which lets any JavaType be passed
     * to it.
     */
    JsonSerializer<?> createSimpleSerializer(SerializationConfig config, JavaType type, BeanDescription description);

    /**
     * Receives map types, with separate serializers for keys and for values.
     */
    JsonSerializer<?> createMapSerializer(SerializationConfig config, MapType type, BeanDescription description, JsonSerializer<Object> keySerializer, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * Receives collection types, with a TypeSerializer and a serializer for the elements.
     */
    JsonSerializer<?> createObjectSerializer(SerializationConfig config, CollectionType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * Receives reference types, with a TypeSerializer and a serializer for the referenced value.
     */
    JsonSerializer<?> createEnumSerializer(SerializationConfig config, ReferenceType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * Receives collection-like types, with a TypeSerializer and a serializer for the elements.
     */
    JsonSerializer<?> createReferenceSerializer(SerializationConfig config, CollectionLikeType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * Receives map-like types, with key and value serializers.
     */
    JsonSerializer<?> createCollectionSerializer(SerializationConfig config, MapLikeType type, BeanDescription description, JsonSerializer<Object> keySerializer, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer);

    /**
     * Provides no serializers; the enum variant falls back to the simple lookup.
     */
    class NullSerializerFactory implements SerializerFactory {
        @Override
        public JsonSerializer<?> createAnnotatedSerializer(SerializationConfig config, ArrayType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer) {
            // Returning null tells the caller that this factory has no serializer for the type.
            return null;
        }

        @Override
        public JsonSerializer<?> createSimpleSerializer(SerializationConfig config, JavaType type, BeanDescription description) {
            return null;
        }

        @Override
        public JsonSerializer<?> createMapSerializer(SerializationConfig config, MapType type, BeanDescription description, JsonSerializer<Object> keySerializer, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer) {
            return null;
        }

        @Override
        public JsonSerializer<?> createObjectSerializer(SerializationConfig config, CollectionType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer) {
            return null;
        }

        @Override
        public JsonSerializer<?> createEnumSerializer(SerializationConfig cfg, ReferenceType type, BeanDescription bpd, TypeSerializer typeSer, JsonSerializer<Object> persistentBeanSer) {
            // A ReferenceType is a JavaType, so it can go to the simple lookup; the TypeSerializer
            // and value serializer are ignored, and the result here is null.
            return this.createSimpleSerializer(cfg, type, bpd);
        }

        @Override
        public JsonSerializer<?> createReferenceSerializer(SerializationConfig config, CollectionLikeType type, BeanDescription description, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer) {
            return null;
        }

        @Override
        public JsonSerializer<?> createCollectionSerializer(SerializationConfig config, MapLikeType type, BeanDescription description, JsonSerializer<Object> keySerializer, TypeSerializer typeSerializer, JsonSerializer<Object> valueSerializer) {
            return null;
        }
    }
}
