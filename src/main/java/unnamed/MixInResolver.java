package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Mix-in lookup that asks the overrides first and then a local map keyed by TypeKey.
 */
public class MixInResolver implements ClassInspector.MixInLookup, Serializable
{
    private static final long serialVersionUID = 1;

    /*
    /**********************************************************
    /* Configuration
    /**********************************************************
     */

    /**
     * Provider that is consulted first; local mix-ins are only
     * looked up when it yields nothing.
     */
    protected final ClassInspector.MixInLookup _overrides;

    /**
     * Optional set of locally configured mix-ins.
     */
    protected Map<TypeKey,Class<?>> _localMixIns;

    /*
    /**********************************************************
    /* Construction
    /**********************************************************
     */

    public MixInResolver(ClassInspector.MixInLookup overrides) {
        _overrides = overrides;
    }

    public MixInResolver(ClassInspector.MixInLookup overrides,
                            Map<TypeKey,Class<?>> mixins)
    {
        _overrides = overrides;
        _localMixIns = mixins;
    }

    /*
    /**********************************************************
    /* MixInLookup impl
    /**********************************************************
     */

    @Override
    public Class<?> findMixIn(Class<?> target)
    {
        // Overrides win. The local map is consulted only when they return null.
        Class<?> cls = (_overrides == null) ? null : _overrides.findMixIn(target);
        if (cls == null && _localMixIns != null) {
            cls = _localMixIns.get(new TypeKey(target));
        }
        return cls;
    }

    /*
    /**********************************************************
    /* Extended API, life-cycle
    /**********************************************************
     */

    /**
     * Adds a local mapping from the given target class to its mix-in source.
     */
    public void addLocalMixIn(Class<?> target, Class<?> mixinSource)
    {
        // The map is created lazily; a resolver with no local mix-ins keeps it null.
        if (_localMixIns == null) {
            _localMixIns = new HashMap<>();
        }
        _localMixIns.put(new TypeKey(target), mixinSource);
    }

    /**
     * Returns a resolver with a copy of the overrides and of the local mix-ins.
     */
    @Override
    public MixInResolver copy() {
        ClassInspector.MixInLookup overrides = _overrides;
        if (overrides != null) {
            overrides = overrides.copy();
        }
        // The local map is copied shallowly, so later additions to one resolver do not show in the
        // other.
        Map<TypeKey,Class<?>> mixins = (_localMixIns == null)
            ? null : new HashMap<>(_localMixIns);
        return new MixInResolver(overrides, mixins);
    }

    public boolean isEmpty() {
        if (_localMixIns == null) {
            ClassInspector.MixInLookup overrides = _overrides;
            if (overrides == null) {
                return true;
            }
            return (overrides instanceof MixInResolver) ? ((MixInResolver) overrides).isEmpty() : false;
        }
        return false;
    }

    public int getLocalMixInCount() {
        return (_localMixIns == null) ? 0 : _localMixIns.size();
    }

    public void setLocalMixIns(Map<Class<?>, Class<?>> mixins)
    {
        // Null or empty input clears the local map. Keys are rewrapped as TypeKey into a new map,
        // so later changes to the argument are not seen.
        if ((mixins == null) || mixins.isEmpty()) {
            _localMixIns = null;
        } else {
            Map<TypeKey,Class<?>> mixins2 = new HashMap<>(mixins.size());
            for (Map.Entry<Class<?>,Class<?>> en : mixins.entrySet()) {
                mixins2.put(new TypeKey(en.getKey()), en.getValue());
            }
            _localMixIns = mixins2;
        }
    }

    /**
     * Method for what amounts to "chaining" resolvers: constructs a new
     * instance with specified second-level overrides ("parent") resolver,
     * and with mappings of this instance.
     */
    public MixInResolver withOverrides(ClassInspector.MixInLookup overrides) {
        // The local map is shared, not copied: while it exists, additions through either instance
        // are seen by both.
        return new MixInResolver(overrides, _localMixIns);
    }

    public MixInResolver withoutLocalMixIns() {
        return new MixInResolver(_overrides, null);
    }
}
