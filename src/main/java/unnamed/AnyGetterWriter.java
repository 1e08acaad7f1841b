/*
 * Writes a bean's extra properties, which come from one accessor that returns a Map. The
 * constructor keeps the given serializer. When that serializer is a MapValueSerializer, it also
 * keeps a typed reference to it. resolve may replace both, so it should run before any writing.
 * Both write methods read the accessor, skip a null result and report a non-Map value. They then
 * pass the entries to the map serializer if one is held, or else to the general serializer.
 */
package unnamed;

import java.util.Map;

public class AnyGetterWriter
{
    final protected MemberAccessor _accessorMethod;

    final protected PropertyInfo _property;

    /**
     * Not final, because resolve may replace it with a contextual serializer built for this
     * property.
     */
    protected ValueSerializer<Object> _serializer;

    /**
     * Set only when the serializer is a MapValueSerializer, so that its entry-writing methods can
     * be called.
     */
    protected MapValueSerializer _mapSerializer;
    
    @SuppressWarnings("unchecked")
    public AnyGetterWriter(PropertyInfo prop, MemberAccessor accessorMethod,
            ValueSerializer<?> ser)
    {
        _accessorMethod = accessorMethod;
        _property = prop;
        _serializer = (ValueSerializer<Object>) ser;
        if (ser instanceof MapValueSerializer) {
            _mapSerializer = (MapValueSerializer) ser;
        }
    }

    public void fixAccess(SerializationSettings config)
    {
        // The accessor is opened for reflective use only when overriding public access modifiers
        // is enabled.
        _accessorMethod.fixAccess(config.isEnabled(ConfigFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
    }

    public void serializeFields(Object bean, OutputGenerator gen, WriterContext provider, TypeWriter typeSer) throws Exception
    {
        final Object value = _accessorMethod.getValue(bean);
        // A null map writes nothing at all, not even an empty set of fields.
        if (value == null) {
            return;
        }
        if (!(value instanceof Map<?,?>)) {
            provider.reportDefinitionProblem(_property.getType(),
                    String.format("Value returned by 'any-getter' (%s()) not java.util.Map but %s",
                            _accessorMethod.getName(), value.getClass().getName()));
        }
        // Map serializers write the entries with the type serializer directly
        if (_mapSerializer != null) {
            // Passes the bean and typeSer along so the map serializer can filter entries and add
            // type information.
            _mapSerializer.serializeFiltered(provider, gen, bean, (Map<?,?>)value, typeSer, null);
            return;
        }
        _serializer.serialize(value, gen, provider);
    }

    public void serialize(Object bean, OutputGenerator gen, WriterContext provider) throws Exception
    {
        final Object value = _accessorMethod.getValue(bean);
        if (value == null) {
            return;
        }

        if (!(value instanceof Map<?,?>)) {
            provider.reportDefinitionProblem(_property.getType(),
                    String.format("Value returned by 'any-getter' %s() not java.util.Map but %s",
                            _accessorMethod.getName(), value.getClass().getName()));
        }
        // Map serializers write the entries directly
        if (_mapSerializer != null) {
            // Unlike serializeFields, no bean or type serializer is passed here, so entries are
            // written without filtering context.
            _mapSerializer.serializeEntries((Map<?,?>)value, gen, provider);
            return;
        }
        _serializer.serialize(value, gen, provider);
    }

    @SuppressWarnings("unchecked")
    public void resolve(WriterContext provider)
            throws SerializationException
    {
        if (_serializer instanceof ContextualWriter) {
            ValueSerializer<?> ser = provider.resolveContextual(_serializer, _property);
            _serializer = (ValueSerializer<Object>) ser;
            // Checks the resolved serializer's type again so the map path uses the contextual
            // instance.
            if (ser instanceof MapValueSerializer) {
                _mapSerializer = (MapValueSerializer) ser;
            }
        }
    }
}
