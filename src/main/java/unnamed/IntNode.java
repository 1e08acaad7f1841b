/*
 * A JSON tree node holding a single int, with every numeric accessor derived from that int by
 * plain Java conversion. valueOf hands out shared instances from a static cache for -1 through 10
 * and allocates new nodes for other values. The cache is filled in the static block with the
 * constructor, because valueOf would read CACHE before it exists. Equality compares only the int,
 * so a cached node and a fresh node of the same value are equal.
 */
package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Numeric node that contains simple 32-bit integer values.
 */
public class IntNode
        extends JsonNode
{
    /*
    /**********************************************************
    /* Construction
    /**********************************************************
    */

    

    public IntNode(int v) {
        _value = v;
    }

    public static IntNode valueOf(int i) {
        // The range check keeps the index in bounds: i = -1 maps to CACHE[0] and i = 10 maps to
        // CACHE[11].
        if ((i <= MAX_CACHED_VALUE)
                && (i >= MIN_CACHED_VALUE)) {
            return CACHE[i - MIN_CACHED_VALUE];
        }
        // Values outside -1..10 get a new node on each call, so identity differs while equals
        // still holds.
        return new IntNode(i);
    }

    /*
    /**********************************************************
    /* Serialization
    /**********************************************************
    */

    @Override
    public final void serialize(JsonGenerator g, SerializerProvider provider)
            throws IOException, GenerationException {
        g.writeNumber(_value);
    }

    /*
    /**********************************************************
    /* Token type
    /**********************************************************
    */

    @Override
    public JsonToken getJsonTokenType() {
        return JsonToken.VALUE_NUMBER_INT;
    }

    /*
    /**********************************************************
    /* Java overrides.
    /**********************************************************
    */

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // Only another IntNode can match; a different node type with the same numeric value is
        // unequal.
        if (o instanceof IntNode) {
            return ((IntNode) o)._value == _value;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The int itself is the hash, which stays consistent with equals comparing only _value.
        return _value;
    }

    @Override
    public String asText() {
        return NumberOutput.toString(_value);
    }

    @Override
    public boolean asBoolean(boolean defaultValue) {
        // Any non-zero value is true; defaultValue goes unused because an int always converts.
        return (_value != 0);
    }

    /*
    /**********************************************************
    /* Numeric node implementation
    /**********************************************************
    */

    @Override
    public JsonParser.NumberType numberType() {
        return JsonParser.NumberType.INT;
    }

    @Override
    public boolean isIntegralNumber() {
        return true;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean canConvertToInt() {
        return true;
    }

    @Override
    public boolean canConvertToLong() {
        return true;
    }

    @Override
    public Number numberValue() {
        return Integer.valueOf(_value);
    }

    @Override
    public short shortValue() {
        // Narrowing keeps only the low 16 bits, so 70000 becomes 4464.
        return (short) _value;
    }

    @Override
    public int intValue() {
        return _value;
    }

    @Override
    public long longValue() {
        return (long) _value;
    }

    @Override
    public float floatValue() {
        // A float keeps 24 bits of precision, so large ints can round: 16777217 becomes 16777216.
        return (float) _value;
    }

    @Override
    public double doubleValue() {
        return (double) _value;
    }

    @Override
    public BigDecimal decimalValue() {
        return BigDecimal.valueOf(_value);
    }

    @Override
    public BigInteger bigIntegerValue() {
        return BigInteger.valueOf((long) _value);
    }

    /*
    /**********************************************************
    /* Constants for simple ints, common values
    /**********************************************************
    */

    public final static int MIN_CACHED_VALUE = -1;
    public final static int MAX_CACHED_VALUE = 10;
    public final static IntNode[] CACHE;
    /**
     * The only state, and it is final, which is what lets cached instances be shared.
     */
    protected final int _value;

    static {
        // The length is MAX - MIN + 1 = 10 - (-1) + 1 = 12, one slot per cached value.
        CACHE = new IntNode[MAX_CACHED_VALUE - MIN_CACHED_VALUE + 1];
        //first value should be for minimum value
        for (int i = 0; i < CACHE.length; i++) {
            // Slot i holds the value i + MIN_CACHED_VALUE, the inverse of the i - MIN_CACHED_VALUE
            // index used in valueOf.
            CACHE[i] = new IntNode(i + MIN_CACHED_VALUE);
        }
    }

}
