/*
 * Defines three protocol buffer messages, each with a read-only view interface, a builder and a
 * parser. MirrorQrCodeData carries five strings, and DirectConnectData carries two strings and a
 * list of strings. QrCode carries an int code, a long timeout and at most one of the other two
 * messages, held in a single slot tagged by a case number. Bytes come in through each type's
 * PARSER, whose parsing constructor reads tags until end of input and yields an immutable message;
 * outgoing data goes from a Builder through buildPartial into a message whose writeTo and
 * getSerializedSize emit and measure the wire form. Descriptor and reflection lookups all read the
 * static tables that QrCodeProto's static initializer builds.
 */
package unnamed;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Outer holder for the three message classes and for the static descriptor state they share. Each
 * message's getDescriptor and internalGetFieldAccessorTable call back into the static getters at
 * the bottom of this class. The first such call triggers this class's static initializer, so those
 * tables are ready before any reflective access.
 */
public final class QrCodeProto {
  /**
   * The body is empty, so any registry passed in comes back unchanged; no extensions are
   * registered for these messages.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast picks the ExtensionRegistryLite overload above. Without it, overload resolution
    // would pick this same method again and recurse until the stack overflows.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view shared by MirrorQrCodeData and its Builder, so calling code can read the five
   * string fields from either one without building a message first. Each field has a String getter
   * and a ByteString getter that returns the same text as UTF-8 bytes.
   */
  public interface MirrorQrCodeDataOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>string ssid = 3;</code>
     */
    String getSsid();
    /**
     * <code>string ssid = 3;</code>
     */
    ByteString
        getSsidBytes();

    /**
     * <code>string ssid_pwd = 4;</code>
     */
    String getSsidPwd();
    /**
     * <code>string ssid_pwd = 4;</code>
     */
    ByteString
        getSsidPwdBytes();

    /**
     * <code>string device_pwd = 5;</code>
     */
    String getDevicePwd();
    /**
     * <code>string device_pwd = 5;</code>
     */
    ByteString
        getDevicePwdBytes();

    /**
     * <code>string ip = 6;</code>
     */
    String getIp();
    /**
     * <code>string ip = 6;</code>
     */
    ByteString
        getIpBytes();

    /**
     * <code>string customer = 7;</code>
     */
    String getCustomer();
    /**
     * <code>string customer = 7;</code>
     */
    ByteString
        getCustomerBytes();
  }
  /**
   * Protobuf type {@code MirrorQrCodeData}
   */
  public  static final class MirrorQrCodeData extends
      GeneratedMessageV3 implements
      MirrorQrCodeDataOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use MirrorQrCodeData.newBuilder() to construct.
    public MirrorQrCodeData(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Sets every field to the empty string, which is the proto3 default, so getters return ""
     * rather than null. Both DEFAULT_INSTANCE and the parsing constructor (through this()) start
     * from this state.
     */
    public MirrorQrCodeData() {
      ssid_ = "";
      ssidPwd_ = "";
      devicePwd_ = "";
      ip_ = "";
      customer_ = "";
    }

    /**
     * Hook the protobuf runtime calls to create a fresh empty instance; the parameter only marks
     * the call as internal.
     */
    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new MirrorQrCodeData();
    }

    /**
     * Returns the tags this class did not recognise during parsing, or those carried over from a
     * builder. writeTo re-emits them, so unknown data survives a parse and re-serialise round
     * trip.
     */
    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It starts from the empty defaults and reads one tag at a
     * time, storing recognised fields and keeping everything else in an UnknownFieldSet. A field
     * that appears twice keeps its last value, because each case simply overwrites the member.
     */
    public MirrorQrCodeData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any input is consumed, so the stream position is left
      // untouched on this error.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        // The loop stops on tag 0, which readTag returns at end of input, or when
        // parseUnknownField reports an end-group tag.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // The default branch sits first, but Java matches switch labels by value, so the
            // numbered cases below still take precedence. Unrecognised tags are copied into
            // unknownFields rather than dropped. A false return means an end-group marker closed
            // this message.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A tag is (field number << 3) | wire type. For field 3 with wire type 2
            // (length-delimited) that is 3*8+2 = 26. readStringRequireUtf8 throws on invalid UTF-8
            // instead of substituting characters.
            case 26: {
              String s = input.readStringRequireUtf8();

              ssid_ = s;
              break;
            }
            // Field 4, length-delimited: 4*8+2 = 34.
            case 34: {
              String s = input.readStringRequireUtf8();

              ssidPwd_ = s;
              break;
            }
            // Field 5: 5*8+2 = 42.
            case 42: {
              String s = input.readStringRequireUtf8();

              devicePwd_ = s;
              break;
            }
            // Field 6: 6*8+2 = 50.
            case 50: {
              String s = input.readStringRequireUtf8();

              ip_ = s;
              break;
            }
            // Field 7: 7*8+2 = 58.
            case 58: {
              String s = input.readStringRequireUtf8();

              customer_ = s;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception. Builder.mergeFrom(CodedInputStream,
        // ...) later recovers it, so fields read before the failure are not lost.
        throw e.setUnfinishedMessage(this);
      } catch (UninitializedMessageException e) {
        // Converted so that callers only ever see InvalidProtocolBufferException from this
        // constructor.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O failures are wrapped the same way and also carry the partial message.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so unknownFields is always a built, immutable set
        // even on a message attached to an exception.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor that QrCodeProto's static initializer takes as message type index 0.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return QrCodeProto.getMirrorQrCodeDataDescriptor();
    }

    /**
     * ensureFieldAccessorsInitialized resolves the getter and setter methods named in the table
     * reflectively against these two classes, once on the first call. Renaming an accessor without
     * updating the name array in QrCodeProto breaks reflective access.
     */
    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return QrCodeProto.getMirrorQrCodeDataFieldAccessorTable()
              .ensureFieldAccessorsInitialized(
                  MirrorQrCodeData.class, Builder.class);
    }

    /**
     * The number written in front of this field on the wire; hashCode also mixes it in.
     */
    public static final int SSID_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString carrying the same text. The field is volatile so that
     * a cached conversion written by one thread is seen whole by another.
     */
    private volatile Object ssid_;
    /**
     * <code>string ssid = 3;</code>
     */
    public String getSsid() {
      // Parsing stores a String, so this usually returns at once. A ByteString is decoded and the
      // String is written back, so the next read takes the fast path.
      Object ref = ssid_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        ssid_ = s;
        return s;
      }
    }
    /**
     * <code>string ssid = 3;</code>
     */
    public ByteString
        getSsidBytes() {
      // The reverse conversion: a String is encoded to UTF-8 once and the ByteString is cached in
      // place of it. Calling both getters in turn makes the field switch representation each time,
      // but the text stays the same.
      Object ref = ssid_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ssid_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int SSID_PWD_FIELD_NUMBER = 4;
    /**
     * Same String or ByteString storage as ssid_, for field 4.
     */
    private volatile Object ssidPwd_;
    /**
     * <code>string ssid_pwd = 4;</code>
     */
    public String getSsidPwd() {
      // Decodes and caches like getSsid; the result for an absent field is "".
      Object ref = ssidPwd_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        ssidPwd_ = s;
        return s;
      }
    }
    /**
     * <code>string ssid_pwd = 4;</code>
     */
    public ByteString
        getSsidPwdBytes() {
      // Encodes and caches, mirroring getSsidBytes.
      Object ref = ssidPwd_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ssidPwd_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DEVICE_PWD_FIELD_NUMBER = 5;
    /**
     * Field 5 storage; starts as "" from the no-arg constructor.
     */
    private volatile Object devicePwd_;
    /**
     * <code>string device_pwd = 5;</code>
     */
    public String getDevicePwd() {
      // Lazily decodes to String and caches it.
      Object ref = devicePwd_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        devicePwd_ = s;
        return s;
      }
    }
    /**
     * <code>string device_pwd = 5;</code>
     */
    public ByteString
        getDevicePwdBytes() {
      // Lazily encodes to UTF-8 and caches it.
      Object ref = devicePwd_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        devicePwd_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int IP_FIELD_NUMBER = 6;
    /**
     * Field 6 storage, String or ByteString.
     */
    private volatile Object ip_;
    /**
     * <code>string ip = 6;</code>
     */
    public String getIp() {
      // Returns the cached String, or decodes the stored ByteString first.
      Object ref = ip_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        ip_ = s;
        return s;
      }
    }
    /**
     * <code>string ip = 6;</code>
     */
    public ByteString
        getIpBytes() {
      // Returns the cached ByteString, or encodes the stored String first.
      Object ref = ip_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ip_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CUSTOMER_FIELD_NUMBER = 7;
    /**
     * Field 7 storage, String or ByteString.
     */
    private volatile Object customer_;
    /**
     * <code>string customer = 7;</code>
     */
    public String getCustomer() {
      // Decodes and caches, same pattern as the other string getters.
      Object ref = customer_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        customer_ = s;
        return s;
      }
    }
    /**
     * <code>string customer = 7;</code>
     */
    public ByteString
        getCustomerBytes() {
      // Encodes and caches, same pattern as the other byte getters.
      Object ref = customer_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        customer_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Cache for isInitialized: -1 means not yet checked. Because the message has no required
     * fields, the first call stores 1 and every later call returns true straight away.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Proto3 strings equal to the default "" are not written. For example, ssid "ab" produces
      // tag byte 26, length byte 2 and two data bytes, 4 bytes in all, while an empty ssid
      // produces nothing. Fields go out in ascending field-number order.
      if (!isStringEmpty(ssid_)) {
        writeString(output, 3, ssid_);
      }
      if (!isStringEmpty(ssidPwd_)) {
        writeString(output, 4, ssidPwd_);
      }
      if (!isStringEmpty(devicePwd_)) {
        writeString(output, 5, devicePwd_);
      }
      if (!isStringEmpty(ip_)) {
        writeString(output, 6, ip_);
      }
      if (!isStringEmpty(customer_)) {
        writeString(output, 7, customer_);
      }
      // Unknown fields are appended after the known ones, which keeps data this class does not
      // understand.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first computation; after that the cached total is returned.
      // This is valid only because the message does not change once built.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!isStringEmpty(ssid_)) {
        // computeStringSize counts the tag, the length varint and the UTF-8 bytes. Ssid "abc"
        // gives 1 + 1 + 3 = 5.
        size += computeStringSize(3, ssid_);
      }
      if (!isStringEmpty(ssidPwd_)) {
        size += computeStringSize(4, ssidPwd_);
      }
      if (!isStringEmpty(devicePwd_)) {
        size += computeStringSize(5, devicePwd_);
      }
      if (!isStringEmpty(ip_)) {
        size += computeStringSize(6, ip_);
      }
      if (!isStringEmpty(customer_)) {
        size += computeStringSize(7, customer_);
      }
      // Includes the bytes of preserved unknown fields, so the total matches exactly what writeTo
      // emits.
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof MirrorQrCodeData)) {
        // When the other object is not this class, the comparison falls back to the superclass
        // implementation.
        return super.equals(obj);
      }
      MirrorQrCodeData other = (MirrorQrCodeData) obj;

      // Compares through the getters, so a String on one side and a ByteString on the other still
      // compare by text.
      if (!getSsid()
          .equals(other.getSsid())) return false;
      if (!getSsidPwd()
          .equals(other.getSsidPwd())) return false;
      if (!getDevicePwd()
          .equals(other.getDevicePwd())) return false;
      if (!getIp()
          .equals(other.getIp())) return false;
      if (!getCustomer()
          .equals(other.getCustomer())) return false;
      // Two messages with equal known fields but different unknown data are not equal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // A stored 0 means not yet computed, so the hash is worked out once and reused.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Starts from 41 and folds in the descriptor's hash, then each field number and value with
      // different multipliers, and finally the unknown fields. The field-number terms keep equal
      // text in different fields from hashing the same.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + SSID_FIELD_NUMBER;
      hash = (53 * hash) + getSsid().hashCode();
      hash = (37 * hash) + SSID_PWD_FIELD_NUMBER;
      hash = (53 * hash) + getSsidPwd().hashCode();
      hash = (37 * hash) + DEVICE_PWD_FIELD_NUMBER;
      hash = (53 * hash) + getDevicePwd().hashCode();
      hash = (37 * hash) + IP_FIELD_NUMBER;
      hash = (53 * hash) + getIp().hashCode();
      hash = (37 * hash) + CUSTOMER_FIELD_NUMBER;
      hash = (53 * hash) + getCustomer().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Each parseFrom overload hands its input to PARSER, which runs the parsing constructor and
     * also rejects a result that is not initialized. The ByteBuffer, ByteString and byte[] forms
     * throw only InvalidProtocolBufferException.
     */
    public static MirrorQrCodeData parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MirrorQrCodeData parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MirrorQrCodeData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MirrorQrCodeData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MirrorQrCodeData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MirrorQrCodeData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream forms go through parseWithIOException, which lets genuine I/O errors surface as
     * IOException instead of wrapping them.
     */
    public static MirrorQrCodeData parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static MirrorQrCodeData parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form first reads a varint length prefix and then parses only that many bytes,
     * so several messages can be read one after another from one stream.
     */
    public static MirrorQrCodeData parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static MirrorQrCodeData parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from an already-positioned CodedInputStream and consumes tags up to its end or limit.
     */
    public static MirrorQrCodeData parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static MirrorQrCodeData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Because DEFAULT_INSTANCE.toBuilder() matches its own identity check, this returns a plain
     * new Builder without merging anything.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from an empty builder and merges the prototype, so only its non-empty strings and its
     * unknown fields are copied.
     */
    public static Builder newBuilder(MirrorQrCodeData prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance is special-cased to skip a merge that would change nothing.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      // A builder created with a parent reports its changes to that parent through onChanged,
      // which is how a nested builder marks its enclosing builder as modified.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code MirrorQrCodeData}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        MirrorQrCodeDataOrBuilder {
      /**
       * Same descriptor as the message class, so the builder and the message describe one type.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return QrCodeProto.getMirrorQrCodeDataDescriptor();
      }

      /**
       * The builder shares the message's accessor table; it is keyed by both classes.
       */
      @Override
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return QrCodeProto.getMirrorQrCodeDataFieldAccessorTable()
                .ensureFieldAccessorsInitialized(
                    MirrorQrCodeData.class, Builder.class);
      }

      /**
       * Both constructors call maybeForceBuilderInitialization. Its body is empty, so the
       * alwaysUseFieldBuilders flag has no effect here.
       */
      public Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Used by newBuilderForType(BuilderParent) so that edits propagate to the enclosing builder.
       */
      public Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Resets unknown fields through the superclass and then sets every string back to "",
        // matching a fresh builder.
        super.clear();
        ssid_ = "";

        ssidPwd_ = "";

        devicePwd_ = "";

        ip_ = "";

        customer_ = "";

        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return QrCodeProto.getMirrorQrCodeDataDescriptor();
      }

      @Override
      public MirrorQrCodeData getDefaultInstanceForType() {
        return MirrorQrCodeData.getDefaultInstance();
      }

      @Override
      public MirrorQrCodeData build() {
        // Because isInitialized is true for this type, build behaves like buildPartial. The check
        // is kept to honour the Builder contract.
        MirrorQrCodeData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public MirrorQrCodeData buildPartial() {
        // Field references are shared, not copied. Sharing is sound because String and ByteString
        // cannot be changed, and the builder's setters replace references rather than altering
        // objects.
        MirrorQrCodeData result = new MirrorQrCodeData(this);
        
        result.ssid_ = ssid_;
        result.ssidPwd_ = ssidPwd_;
        result.devicePwd_ = devicePwd_;
        result.ip_ = ip_;
        result.customer_ = customer_;
        // Marks the builder as clean so that parent builders are only notified again after the
        // next change.
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        // This and the next five overrides only narrow the return type to this Builder and
        // delegate to the reflective implementations in the superclass.
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A message of this exact type takes the typed merge below; any other message goes through
        // the superclass's descriptor-driven merge.
        if (other instanceof MirrorQrCodeData) {
          return mergeFrom((MirrorQrCodeData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(MirrorQrCodeData other) {
        // Merging the default instance would change nothing, so it returns at once, before
        // touching unknown fields or calling onChanged.
        if (other == MirrorQrCodeData.getDefaultInstance()) return this;
        // Only non-empty strings overwrite. Merging a message whose ssid is "" leaves this
        // builder's ssid as it was, so a merge cannot clear a field.
        if (!other.getSsid().isEmpty()) {
          // Copies the raw stored object, String or ByteString, instead of converting it.
          ssid_ = other.ssid_;
          onChanged();
        }
        if (!other.getSsidPwd().isEmpty()) {
          ssidPwd_ = other.ssidPwd_;
          onChanged();
        }
        if (!other.getDevicePwd().isEmpty()) {
          devicePwd_ = other.devicePwd_;
          onChanged();
        }
        if (!other.getIp().isEmpty()) {
          ip_ = other.ip_;
          onChanged();
        }
        if (!other.getCustomer().isEmpty()) {
          customer_ = other.customer_;
          onChanged();
        }
        // Unknown fields from the other message are combined with any this builder already holds.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No field is required, so a builder can always be built.
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Parses a whole message from the stream and merges it in. The finally block merges even
        // when parsing failed, using the partial message taken from the exception, and only then
        // rethrows.
        MirrorQrCodeData parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // getUnfinishedMessage holds whatever the parsing constructor set before it hit the
          // error.
          parsedMessage = (MirrorQrCodeData) e.getUnfinishedMessage();
          // unwrapIOException rethrows the original IOException when one caused the failure, so
          // callers see the real I/O error.
          throw e.unwrapIOException();
        } finally {
          // Null only when the failure left no unfinished message; in that case there is nothing
          // to merge.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Builder-side storage for field 3. It holds a String or a ByteString and is not volatile,
       * as a builder is meant for use by one thread at a time.
       */
      public Object ssid_ = "";
      /**
       * <code>string ssid = 3;</code>
       */
      public String getSsid() {
        // Same lazy decode and cache as the message getter, with the branches the other way round.
        Object ref = ssid_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          ssid_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string ssid = 3;</code>
       */
      public ByteString
          getSsidBytes() {
        // Encodes to UTF-8 and caches the ByteString in the builder.
        Object ref = ssid_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          ssid_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string ssid = 3;</code>
       */
      public Builder setSsid(
          String value) {
        // Null is rejected because a proto3 string field has no null state; clear to "" with
        // clearSsid instead.
        if (value == null) {
    throw new NullPointerException();
  }
  
        ssid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string ssid = 3;</code>
       */
      public Builder clearSsid() {
        
        // Reads the empty default from the default instance, so the builder returns to "".
        ssid_ = getDefaultInstance().getSsid();
        onChanged();
        return this;
      }
      /**
       * <code>string ssid = 3;</code>
       */
      public Builder setSsidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Throws if the bytes are not valid UTF-8. This keeps the later toStringUtf8 call in getSsid
  // exact, and it matches what the parser accepts.
  checkByteStringIsUtf8(value);
        
        ssid_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder-side storage for field 4; same rules as ssid_.
       */
      public Object ssidPwd_ = "";
      /**
       * <code>string ssid_pwd = 4;</code>
       */
      public String getSsidPwd() {
        // Lazy decode and cache, as for ssid.
        Object ref = ssidPwd_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          ssidPwd_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string ssid_pwd = 4;</code>
       */
      public ByteString
          getSsidPwdBytes() {
        // Lazy encode and cache, as for ssid.
        Object ref = ssidPwd_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          ssidPwd_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string ssid_pwd = 4;</code>
       */
      public Builder setSsidPwd(
          String value) {
        // Rejects null; an empty string is the way to express "unset".
        if (value == null) {
    throw new NullPointerException();
  }
  
        ssidPwd_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string ssid_pwd = 4;</code>
       */
      public Builder clearSsidPwd() {
        
        // Restores the empty default value taken from the default instance.
        ssidPwd_ = getDefaultInstance().getSsidPwd();
        onChanged();
        return this;
      }
      /**
       * <code>string ssid_pwd = 4;</code>
       */
      public Builder setSsidPwdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 is refused here rather than failing later when the text is read.
  checkByteStringIsUtf8(value);
        
        ssidPwd_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder-side storage for field 5.
       */
      public Object devicePwd_ = "";
      /**
       * <code>string device_pwd = 5;</code>
       */
      public String getDevicePwd() {
        // Decodes a stored ByteString once and keeps the String.
        Object ref = devicePwd_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          devicePwd_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string device_pwd = 5;</code>
       */
      public ByteString
          getDevicePwdBytes() {
        // Encodes a stored String once and keeps the ByteString.
        Object ref = devicePwd_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          devicePwd_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string device_pwd = 5;</code>
       */
      public Builder setDevicePwd(
          String value) {
        // Null throws NullPointerException before any state changes.
        if (value == null) {
    throw new NullPointerException();
  }
  
        devicePwd_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string device_pwd = 5;</code>
       */
      public Builder clearDevicePwd() {
        
        // Sets the field back to "", taken from the default instance.
        devicePwd_ = getDefaultInstance().getDevicePwd();
        onChanged();
        return this;
      }
      /**
       * <code>string device_pwd = 5;</code>
       */
      public Builder setDevicePwdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Validates the UTF-8 bytes before storing them.
  checkByteStringIsUtf8(value);
        
        devicePwd_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder-side storage for field 6.
       */
      public Object ip_ = "";
      /**
       * <code>string ip = 6;</code>
       */
      public String getIp() {
        // Decode and cache, as for the other builder string getters.
        Object ref = ip_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          ip_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string ip = 6;</code>
       */
      public ByteString
          getIpBytes() {
        // Encode and cache, as for the other builder byte getters.
        Object ref = ip_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          ip_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string ip = 6;</code>
       */
      public Builder setIp(
          String value) {
        // Null throws; the builder's state stays unchanged.
        if (value == null) {
    throw new NullPointerException();
  }
  
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string ip = 6;</code>
       */
      public Builder clearIp() {
        
        // Resets to "" taken from the default instance.
        ip_ = getDefaultInstance().getIp();
        onChanged();
        return this;
      }
      /**
       * <code>string ip = 6;</code>
       */
      public Builder setIpBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 bytes are stored.
  checkByteStringIsUtf8(value);
        
        ip_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder-side storage for field 7.
       */
      public Object customer_ = "";
      /**
       * <code>string customer = 7;</code>
       */
      public String getCustomer() {
        // Decode and cache, same pattern.
        Object ref = customer_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          customer_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string customer = 7;</code>
       */
      public ByteString
          getCustomerBytes() {
        // Encode and cache, same pattern.
        Object ref = customer_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          customer_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string customer = 7;</code>
       */
      public Builder setCustomer(
          String value) {
        // Null throws; the setter returns this so calls can be chained.
        if (value == null) {
    throw new NullPointerException();
  }
  
        customer_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string customer = 7;</code>
       */
      public Builder clearCustomer() {
        
        // Resets to "" taken from the default instance.
        customer_ = getDefaultInstance().getCustomer();
        onChanged();
        return this;
      }
      /**
       * <code>string customer = 7;</code>
       */
      public Builder setCustomerBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Validates the bytes as UTF-8 before storing them.
  checkByteStringIsUtf8(value);
        
        customer_ = value;
        onChanged();
        return this;
      }
      /**
       * Both overrides narrow the return type and mark the methods final; the superclass does the
       * work.
       */
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared empty message with all five fields "". newBuilder, toBuilder and mergeFrom compare
     * against it by identity to skip work.
     */
    public static final MirrorQrCodeData DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new MirrorQrCodeData();
    }

    public static MirrorQrCodeData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single shared parser; every parseFrom overload and Builder.mergeFrom go through it.
     */
    public static final Parser<MirrorQrCodeData>
        PARSER = new AbstractParser<MirrorQrCodeData>() {
      @Override
      public MirrorQrCodeData parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Delegates to the parsing constructor, which does the tag-by-tag reading.
        return new MirrorQrCodeData(input, extensionRegistry);
      }
    };

    /**
     * Static and instance accessors both return the same PARSER.
     */
    public static Parser<MirrorQrCodeData> parser() {
      return PARSER;
    }

    @Override
    public Parser<MirrorQrCodeData> getParserForType() {
      return PARSER;
    }

    @Override
    public MirrorQrCodeData getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view shared by DirectConnectData and its Builder. The list field has four accessors:
   * the whole list, its size, one element as String and one element as UTF-8 bytes.
   */
  public interface DirectConnectDataOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>string device_pwd = 1;</code>
     */
    String getDevicePwd();
    /**
     * <code>string device_pwd = 1;</code>
     */
    ByteString
        getDevicePwdBytes();

    /**
     * <code>repeated string ipList = 2;</code>
     */
    List<String>
        getIpListList();
    /**
     * <code>repeated string ipList = 2;</code>
     */
    int getIpListCount();
    /**
     * <code>repeated string ipList = 2;</code>
     */
    String getIpList(int index);
    /**
     * <code>repeated string ipList = 2;</code>
     */
    ByteString
        getIpListBytes(int index);

    /**
     * <code>string customer = 3;</code>
     */
    String getCustomer();
    /**
     * <code>string customer = 3;</code>
     */
    ByteString
        getCustomerBytes();
  }
  /**
   * Protobuf type {@code DirectConnectData}
   */
  public  static final class DirectConnectData extends
      GeneratedMessageV3 implements
      DirectConnectDataOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use DirectConnectData.newBuilder() to construct.
    public DirectConnectData(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * The list starts as the shared empty LazyStringArrayList. Parsing and the builder replace it
     * with a fresh list before adding anything, so the shared instance is not written to.
     */
    public DirectConnectData() {
      devicePwd_ = "";
      ipList_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      customer_ = "";
    }

    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new DirectConnectData();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor for DirectConnectData: scalar strings keep the last occurrence, while
     * each occurrence of tag 18 appends one element to ipList_.
     */
    public DirectConnectData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // Bit 0 records that ipList_ has been swapped for a fresh mutable list during this parse, so
      // it is created once at most.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 1, length-delimited: 1*8+2 = 10.
            case 10: {
              String s = input.readStringRequireUtf8();

              devicePwd_ = s;
              break;
            }
            // Field 2 is a repeated string: 2*8+2 = 18, and each element arrives under its own
            // tag.
            case 18: {
              String s = input.readStringRequireUtf8();
              // On the first element the shared empty list is replaced with a new private one and
              // the bit is set. Later elements skip this step and append to that same list.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                ipList_ = new com.google.protobuf.LazyStringArrayList();
                mutable_bitField0_ |= 0x00000001;
              }
              // Elements keep the order in which they appear on the wire.
              ipList_.add(s);
              break;
            }
            // Tag 26 here is field 3 (3*8+2). Field numbers are scoped per message, so this is a
            // different field from tag 26 in MirrorQrCodeData.
            case 26: {
              String s = input.readStringRequireUtf8();

              customer_ = s;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // If a list was created, it is wrapped in an unmodifiable view, even when parsing failed,
        // so no caller can alter the message's list. When no element was read, the shared empty
        // list stays in place.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          ipList_ = ipList_.getUnmodifiableView();
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Message type index 1 in the file descriptor.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return QrCodeProto.getDirectConnectDataDescriptor();
    }

    /**
     * Accessor table keyed by this message and its builder; it is resolved once.
     */
    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return QrCodeProto.getDirectConnectDataFieldAccessorTable()
              .ensureFieldAccessorsInitialized(
                  DirectConnectData.class, Builder.class);
    }

    public static final int DEVICE_PWD_FIELD_NUMBER = 1;
    /**
     * String or ByteString, decoded or encoded lazily by the two getters below.
     */
    private volatile Object devicePwd_;
    /**
     * <code>string device_pwd = 1;</code>
     */
    public String getDevicePwd() {
      // Decodes a ByteString once and keeps the String.
      Object ref = devicePwd_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        devicePwd_ = s;
        return s;
      }
    }
    /**
     * <code>string device_pwd = 1;</code>
     */
    public ByteString
        getDevicePwdBytes() {
      // Encodes a String once and keeps the ByteString.
      Object ref = devicePwd_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        devicePwd_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int IP_LIST_FIELD_NUMBER = 2;
    /**
     * After construction this is either the shared empty list or an unmodifiable view, unless a
     * builder handed over its own list in buildPartial.
     */
    private LazyStringList ipList_;
    /**
     * <code>repeated string ipList = 2;</code>
     */
    public ProtocolStringList
        getIpListList() {
      // Returns the stored list itself; callers receive the same unmodifiable view or the shared
      // empty list.
      return ipList_;
    }
    /**
     * <code>repeated string ipList = 2;</code>
     */
    public int getIpListCount() {
      return ipList_.size();
    }
    /**
     * <code>repeated string ipList = 2;</code>
     */
    public String getIpList(int index) {
      // Index access follows List rules, so an index outside 0..size-1 throws.
      return ipList_.get(index);
    }
    /**
     * <code>repeated string ipList = 2;</code>
     */
    public ByteString
        getIpListBytes(int index) {
      // Returns the element as UTF-8 bytes; LazyStringList can hold each element as either String
      // or ByteString.
      return ipList_.getByteString(index);
    }

    public static final int CUSTOMER_FIELD_NUMBER = 3;
    /**
     * Field 3 storage, String or ByteString.
     */
    private volatile Object customer_;
    /**
     * <code>string customer = 3;</code>
     */
    public String getCustomer() {
      // Lazy decode and cache.
      Object ref = customer_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        customer_ = s;
        return s;
      }
    }
    /**
     * <code>string customer = 3;</code>
     */
    public ByteString
        getCustomerBytes() {
      // Lazy encode and cache.
      Object ref = customer_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        customer_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * -1 until first checked, then 1, because there are no required fields.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // The empty device_pwd is skipped, as for the other proto3 strings.
      if (!isStringEmpty(devicePwd_)) {
        writeString(output, 1, devicePwd_);
      }
      // Every list element is written, empty ones included, each with its own field-2 tag. getRaw
      // passes the stored String or ByteString without converting it.
      for (int i = 0; i < ipList_.size(); i++) {
        writeString(output, 2, ipList_.getRaw(i));
      }
      // Written after the list, which keeps ascending field-number order.
      if (!isStringEmpty(customer_)) {
        writeString(output, 3, customer_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (!isStringEmpty(devicePwd_)) {
        size += computeStringSize(1, devicePwd_);
      }
      {
        // Sums the length prefix plus the UTF-8 bytes of each element. For the list ["a", "bc"]:
        // (1+1) + (1+2) = 5.
        int dataSize = 0;
        for (int i = 0; i < ipList_.size(); i++) {
          dataSize += computeStringSizeNoTag(ipList_.getRaw(i));
        }
        size += dataSize;
        // Adds one tag byte per element, because tag 18 fits in a single varint byte. For the same
        // two-element list: 5 + 2 = 7 bytes.
        size += 1 * getIpListList().size();
      }
      if (!isStringEmpty(customer_)) {
        size += computeStringSize(3, customer_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof DirectConnectData)) {
        return super.equals(obj);
      }
      DirectConnectData other = (DirectConnectData) obj;

      if (!getDevicePwd()
          .equals(other.getDevicePwd())) return false;
      // List equality depends on order: the same strings in a different order are not equal.
      if (!getIpListList()
          .equals(other.getIpListList())) return false;
      if (!getCustomer()
          .equals(other.getCustomer())) return false;
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + DEVICE_PWD_FIELD_NUMBER;
      hash = (53 * hash) + getDevicePwd().hashCode();
      // The list is mixed in only when it is non-empty. Together with list equality this keeps
      // equal messages hashing the same.
      if (getIpListCount() > 0) {
        hash = (37 * hash) + IP_LIST_FIELD_NUMBER;
        hash = (53 * hash) + getIpListList().hashCode();
      }
      hash = (37 * hash) + CUSTOMER_FIELD_NUMBER;
      hash = (53 * hash) + getCustomer().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Each overload parses a complete DirectConnectData through PARSER.
     */
    public static DirectConnectData parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DirectConnectData parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DirectConnectData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DirectConnectData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static DirectConnectData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static DirectConnectData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream overloads let I/O errors surface as IOException.
     */
    public static DirectConnectData parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DirectConnectData parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix, then exactly that many bytes.
     */
    public static DirectConnectData parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static DirectConnectData parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static DirectConnectData parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static DirectConnectData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Yields a fresh Builder, because the default instance takes the no-merge path in toBuilder.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Fresh builder merged with the prototype; its list is adopted by reference when the builder's
     * list is empty.
     */
    public static Builder newBuilder(DirectConnectData prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // Builders made from other instances start with their fields merged in.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      // Creates a builder that reports its changes to the given parent.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code DirectConnectData}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        DirectConnectDataOrBuilder {
      /**
       * Same descriptor as the message class.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return QrCodeProto.getDirectConnectDataDescriptor();
      }

      @Override
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return QrCodeProto.getDirectConnectDataFieldAccessorTable()
                .ensureFieldAccessorsInitialized(
                    DirectConnectData.class, Builder.class);
      }

      /**
       * Creates a builder without a parent.
       */
      public Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Creates a builder whose changes propagate to the parent.
       */
      public Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body is empty, so the flag has no effect for this type.
       */
      public final void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Resets unknown fields through the superclass, then clears each field.
        super.clear();
        devicePwd_ = "";

        // Goes back to the shared empty list and clears the ownership bit, so the next add copies
        // first instead of writing into the shared list.
        ipList_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        customer_ = "";

        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return QrCodeProto.getDirectConnectDataDescriptor();
      }

      @Override
      public DirectConnectData getDefaultInstanceForType() {
        return DirectConnectData.getDefaultInstance();
      }

      @Override
      public DirectConnectData build() {
        // isInitialized is true here, so build does not throw for missing fields.
        DirectConnectData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public DirectConnectData buildPartial() {
        // Strings are shared by reference; the list takes the extra step below.
        DirectConnectData result = new DirectConnectData(this);
        result.devicePwd_ = devicePwd_;
        // When the builder owns a mutable list, it is frozen into an unmodifiable view and
        // ownership is dropped. A later add then copies first, so the built message's list is not
        // changed by further builder calls.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          ipList_ = ipList_.getUnmodifiableView();
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        // The message and the builder now refer to the same list, which is unmodifiable whenever
        // the builder had owned and mutated it.
        result.ipList_ = ipList_;
        result.customer_ = customer_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        // Delegates to the superclass clone.
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        // This and the following overrides narrow return types and delegate to the reflective
        // superclass methods.
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // Typed fast path for messages of this class; anything else is merged by descriptor.
        if (other instanceof DirectConnectData) {
          return mergeFrom((DirectConnectData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(DirectConnectData other) {
        // The default instance holds nothing to merge.
        if (other == DirectConnectData.getDefaultInstance()) return this;
        // Only a non-empty device_pwd overwrites.
        if (!other.getDevicePwd().isEmpty()) {
          devicePwd_ = other.devicePwd_;
          onChanged();
        }
        // Lists are appended, not replaced. A builder holding ["a"] merged with ["b"] ends with
        // ["a", "b"].
        if (!other.ipList_.isEmpty()) {
          if (ipList_.isEmpty()) {
            // When the builder's list is empty, it takes the other message's list by reference and
            // clears ownership, so nothing is copied until the next edit.
            ipList_ = other.ipList_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise a private mutable copy is ensured first, because the current list may be
            // shared with a built message or be the shared empty list.
            ensureIpListIsMutable();
            ipList_.addAll(other.ipList_);
          }
          onChanged();
        }
        // Only a non-empty customer overwrites.
        if (!other.getCustomer().isEmpty()) {
          customer_ = other.customer_;
          onChanged();
        }
        // Unknown fields from both sides are combined.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No required fields exist, so the builder is always buildable.
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Merges the result of a full parse, or the partial message from a failed one, before
        // rethrowing.
        DirectConnectData parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Recovers the fields read before the failure.
          parsedMessage = (DirectConnectData) e.getUnfinishedMessage();
          // Rethrows the original I/O error when one is wrapped inside.
          throw e.unwrapIOException();
        } finally {
          // Null when nothing was attached to the exception.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0 set means ipList_ is a private mutable list this builder may change in place. Clear
       * means the list may be shared and has to be copied before any write.
       */
      public int bitField0_;

      /**
       * Builder storage for field 1, String or ByteString.
       */
      public Object devicePwd_ = "";
      /**
       * <code>string device_pwd = 1;</code>
       */
      public String getDevicePwd() {
        // Lazy decode and cache.
        Object ref = devicePwd_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          devicePwd_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string device_pwd = 1;</code>
       */
      public ByteString
          getDevicePwdBytes() {
        // Lazy encode and cache.
        Object ref = devicePwd_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          devicePwd_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string device_pwd = 1;</code>
       */
      public Builder setDevicePwd(
          String value) {
        // Rejects null; use clearDevicePwd to return to "".
        if (value == null) {
    throw new NullPointerException();
  }
  
        devicePwd_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string device_pwd = 1;</code>
       */
      public Builder clearDevicePwd() {
        
        // Resets to "" taken from the default instance.
        devicePwd_ = getDefaultInstance().getDevicePwd();
        onChanged();
        return this;
      }
      /**
       * <code>string device_pwd = 1;</code>
       */
      public Builder setDevicePwdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 is accepted.
  checkByteStringIsUtf8(value);
        
        devicePwd_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty list; ensureIpListIsMutable copies it before the first write.
       */
      public LazyStringList ipList_ = com.google.protobuf.LazyStringArrayList.EMPTY;
      /**
       * Copy-on-write step. When the ownership bit is clear, the current contents are copied into
       * a new list and the bit is set, so each later write changes only this builder's list.
       */
      public final void ensureIpListIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          ipList_ = new com.google.protobuf.LazyStringArrayList(ipList_);
          bitField0_ |= 0x00000001;
         }
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public ProtocolStringList
          getIpListList() {
        // Returns a read-only view, so callers cannot change the builder's list without going
        // through its methods.
        return ipList_.getUnmodifiableView();
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public int getIpListCount() {
        // Current number of elements.
        return ipList_.size();
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public String getIpList(int index) {
        // Element at index as a String.
        return ipList_.get(index);
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public ByteString
          getIpListBytes(int index) {
        // Element at index as UTF-8 bytes.
        return ipList_.getByteString(index);
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public Builder setIpList(
          int index, String value) {
        // Null is rejected before the copy-on-write step, so a failed call leaves the list
        // untouched. The list's own bounds check applies to index.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureIpListIsMutable();
        ipList_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public Builder addIpList(
          String value) {
        // Null is rejected; otherwise the list is made private and the value appended at the end.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureIpListIsMutable();
        ipList_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public Builder addAllIpList(
          Iterable<String> values) {
        // Makes the list private, then lets the library helper append each element of values in
        // iteration order.
        ensureIpListIsMutable();
        AbstractMessageLite.Builder.addAll(
            values, ipList_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public Builder clearIpList() {
        // Goes back to the shared empty list and drops ownership, so the next add makes a fresh
        // copy.
        ipList_ = com.google.protobuf.LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string ipList = 2;</code>
       */
      public Builder addIpListBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Checks the bytes are valid UTF-8 before appending them as a ByteString element.
  checkByteStringIsUtf8(value);
        ensureIpListIsMutable();
        ipList_.add(value);
        onChanged();
        return this;
      }

      /**
       * Builder storage for field 3, String or ByteString.
       */
      public Object customer_ = "";
      /**
       * <code>string customer = 3;</code>
       */
      public String getCustomer() {
        // Lazy decode and cache.
        Object ref = customer_;
        if (!(ref instanceof String)) {
          ByteString bs =
              (ByteString) ref;
          String s = bs.toStringUtf8();
          customer_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>string customer = 3;</code>
       */
      public ByteString
          getCustomerBytes() {
        // Lazy encode and cache.
        Object ref = customer_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          customer_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>string customer = 3;</code>
       */
      public Builder setCustomer(
          String value) {
        // Rejects null before changing anything.
        if (value == null) {
    throw new NullPointerException();
  }
  
        customer_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>string customer = 3;</code>
       */
      public Builder clearCustomer() {
        
        // Resets to "" taken from the default instance.
        customer_ = getDefaultInstance().getCustomer();
        onChanged();
        return this;
      }
      /**
       * <code>string customer = 3;</code>
       */
      public Builder setCustomerBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Only valid UTF-8 is stored.
  checkByteStringIsUtf8(value);
        
        customer_ = value;
        onChanged();
        return this;
      }
      /**
       * Narrows the return type; the superclass replaces the unknown field set.
       */
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared empty instance holding "" strings and the shared empty list.
     */
    public static final DirectConnectData DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new DirectConnectData();
    }

    public static DirectConnectData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared parser that wraps the parsing constructor.
     */
    public static final Parser<DirectConnectData>
        PARSER = new AbstractParser<DirectConnectData>() {
      @Override
      public DirectConnectData parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new DirectConnectData(input, extensionRegistry);
      }
    };

    public static Parser<DirectConnectData> parser() {
      return PARSER;
    }

    @Override
    public Parser<DirectConnectData> getParserForType() {
      return PARSER;
    }

    @Override
    public DirectConnectData getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read-only view shared by QrCode and its Builder. Alongside the two scalars it exposes the two
   * alternatives held in the single slot: has* says which alternative is present, and get* falls
   * back to that type's default instance when it is not.
   */
  public interface QrCodeOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>int32 code = 1;</code>
     */
    int getCode();

    /**
     * <code>int64 timeout = 2;</code>
     */
    long getTimeout();

    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    boolean hasMirrorData();
    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    MirrorQrCodeData getMirrorData();
    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    MirrorQrCodeDataOrBuilder getMirrorDataOrBuilder();

    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    boolean hasConnectData();
    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    DirectConnectData getConnectData();
    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    DirectConnectDataOrBuilder getConnectDataOrBuilder();

    /**
     * Reports which alternative the slot holds, or that it is empty.
     */
    public QrCode.QrDataCase getQrDataCase();
  }
  /**
   * Protobuf type {@code QrCode}
   */
  public  static final class QrCode extends
      GeneratedMessageV3 implements
      QrCodeOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use QrCode.newBuilder() to construct.
    public QrCode(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * The scalars default to 0 and the slot case to 0 (empty), so a fresh QrCode serialises to
     * zero bytes.
     */
    public QrCode() {
    }

    @Override
    @SuppressWarnings({"unused"})
    public Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
      return new QrCode();
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor for QrCode. Scalars keep the last value seen. A nested message merges
     * into a previous occurrence of the same alternative and replaces an occurrence of the other
     * one.
     */
    public QrCode(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 1, varint wire type 0: 1*8+0 = 8.
            case 8: {

              code_ = input.readInt32();
              break;
            }
            // Field 2, varint: 2*8+0 = 16.
            case 16: {

              timeout_ = input.readInt64();
              break;
            }
            // Field 3, length-delimited: 3*8+2 = 26, a nested MirrorQrCodeData.
            case 26: {
              MirrorQrCodeData.Builder subBuilder = null;
              // If the slot already holds a mirror message, it is turned into a builder so the new
              // occurrence can be merged into it rather than replacing it.
              if (qrDataCase_ == 3) {
                subBuilder = ((MirrorQrCodeData) qrData_).toBuilder();
              }
              // readMessage parses the nested bytes with that message's own parser and respects
              // the length limit.
              qrData_ =
                  input.readMessage(MirrorQrCodeData.parser(), extensionRegistry);
              // Example: a first occurrence with ssid "a" and a second with ip "x" yield one
              // message with both values. Non-empty strings from the later occurrence win.
              if (subBuilder != null) {
                subBuilder.mergeFrom((MirrorQrCodeData) qrData_);
                qrData_ = subBuilder.buildPartial();
              }
              // Setting the case last means a previous connectData in the slot is dropped and
              // replaced.
              qrDataCase_ = 3;
              break;
            }
            // Field 4, length-delimited: 4*8+2 = 34, a nested DirectConnectData, handled with the
            // same merge-or-replace logic.
            case 34: {
              DirectConnectData.Builder subBuilder = null;
              if (qrDataCase_ == 4) {
                subBuilder = ((DirectConnectData) qrData_).toBuilder();
              }
              qrData_ =
                  input.readMessage(DirectConnectData.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom((DirectConnectData) qrData_);
                qrData_ = subBuilder.buildPartial();
              }
              qrDataCase_ = 4;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs even on failure, so the attached partial message has a built set of unknown fields.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Message type index 2 in the file descriptor.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return QrCodeProto.getQrCodeDescriptor();
    }

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return QrCodeProto.getQrCodeFieldAccessorTable()
              .ensureFieldAccessorsInitialized(
                  QrCode.class, Builder.class);
    }

    /**
     * Case tag for the slot: 0 means empty, 3 means qrData_ holds a MirrorQrCodeData, 4 means a
     * DirectConnectData. The values equal the field numbers, which lets the code test them
     * directly.
     */
    private int qrDataCase_ = 0;
    /**
     * The one object for whichever alternative is active; it is read only after checking
     * qrDataCase_.
     */
    private Object qrData_;
    /**
     * Enum form of the case tag. Each constant's number equals the stored case value.
     */
    public enum QrDataCase
        implements Internal.EnumLite, AbstractMessageLite.InternalOneOfEnum {
      MIRRORDATA(3),
      CONNECTDATA(4),
      QRDATA_NOT_SET(0);
      private final int value;
      private QrDataCase(int value) {
        this.value = value;
      }
      /**
       * @param value The number of the enum to look for.
       * @return The enum associated with the given number.
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static QrDataCase valueOf(int value) {
        // Deprecated alias that forwards to forNumber.
        return forNumber(value);
      }

      /**
       * Maps a stored number back to its constant; an unrecognised number returns null rather than
       * throwing.
       */
      public static QrDataCase forNumber(int value) {
        switch (value) {
          case 3: return MIRRORDATA;
          case 4: return CONNECTDATA;
          case 0: return QRDATA_NOT_SET;
          default: return null;
        }
      }
      public int getNumber() {
        return this.value;
      }
    };

    /**
     * Converts the stored case number through forNumber.
     */
    public QrDataCase
    getQrDataCase() {
      return QrDataCase.forNumber(
          qrDataCase_);
    }

    public static final int CODE_FIELD_NUMBER = 1;
    /**
     * Stored code value; 0 is the default and is not written to the wire.
     */
    private int code_;
    /**
     * <code>int32 code = 1;</code>
     */
    public int getCode() {
      return code_;
    }

    public static final int TIMEOUT_FIELD_NUMBER = 2;
    /**
     * Stored timeout value; 0L is the default and is not written.
     */
    private long timeout_;
    /**
     * <code>int64 timeout = 2;</code>
     */
    public long getTimeout() {
      return timeout_;
    }

    public static final int MIRRORDATA_FIELD_NUMBER = 3;
    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    public boolean hasMirrorData() {
      // True only while the slot holds the mirror alternative.
      return qrDataCase_ == 3;
    }
    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    public MirrorQrCodeData getMirrorData() {
      // When the other alternative or nothing is present, this returns the shared default instance
      // instead of null.
      if (qrDataCase_ == 3) {
         return (MirrorQrCodeData) qrData_;
      }
      return MirrorQrCodeData.getDefaultInstance();
    }
    /**
     * <code>.MirrorQrCodeData mirrorData = 3;</code>
     */
    public MirrorQrCodeDataOrBuilder getMirrorDataOrBuilder() {
      // Same result as getMirrorData; the message side has no builder to return.
      if (qrDataCase_ == 3) {
         return (MirrorQrCodeData) qrData_;
      }
      return MirrorQrCodeData.getDefaultInstance();
    }

    public static final int CONNECTDATA_FIELD_NUMBER = 4;
    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    public boolean hasConnectData() {
      // True only while the slot holds the connect alternative.
      return qrDataCase_ == 4;
    }
    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    public DirectConnectData getConnectData() {
      // Returns the shared default instance when connectData is not the active alternative.
      if (qrDataCase_ == 4) {
         return (DirectConnectData) qrData_;
      }
      return DirectConnectData.getDefaultInstance();
    }
    /**
     * <code>.DirectConnectData connectData = 4;</code>
     */
    public DirectConnectDataOrBuilder getConnectDataOrBuilder() {
      // Same lookup as getConnectData.
      if (qrDataCase_ == 4) {
         return (DirectConnectData) qrData_;
      }
      return DirectConnectData.getDefaultInstance();
    }

    /**
     * -1 until first checked, then 1, because no field is required.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Zero scalars are skipped. For example, code 1 writes bytes 8 and 1.
      if (code_ != 0) {
        output.writeInt32(1, code_);
      }
      if (timeout_ != 0L) {
        output.writeInt64(2, timeout_);
      }
      // At most one of these two branches runs, because qrDataCase_ holds a single value.
      if (qrDataCase_ == 3) {
        output.writeMessage(3, (MirrorQrCodeData) qrData_);
      }
      if (qrDataCase_ == 4) {
        output.writeMessage(4, (DirectConnectData) qrData_);
      }
      // Unknown fields go last.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // computeInt32Size counts the tag plus the varint. Code 1 gives 2 bytes, but code -1 gives
      // 11, because a negative int32 is sign-extended to a 10-byte varint.
      if (code_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(1, code_);
      }
      // Timeout 30000 needs a 3-byte varint (16384 <= 30000 < 2097152), so with its tag it takes 4
      // bytes.
      if (timeout_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(2, timeout_);
      }
      // computeMessageSize adds tag, length prefix and the nested message's own getSerializedSize,
      // which is cached inside that message.
      if (qrDataCase_ == 3) {
        size += CodedOutputStream
          .computeMessageSize(3, (MirrorQrCodeData) qrData_);
      }
      if (qrDataCase_ == 4) {
        size += CodedOutputStream
          .computeMessageSize(4, (DirectConnectData) qrData_);
      }
      // Unknown field bytes are included so the total matches writeTo.
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof QrCode)) {
        // Falls back to the superclass comparison when the other object is not a QrCode.
        return super.equals(obj);
      }
      QrCode other = (QrCode) obj;

      // Scalars are compared directly by value.
      if (getCode()
          != other.getCode()) return false;
      if (getTimeout()
          != other.getTimeout()) return false;
      // Different active alternatives make the messages unequal before any nested comparison.
      if (!getQrDataCase().equals(other.getQrDataCase())) return false;
      // Only the active alternative's message is compared; an empty slot needs no further check.
      switch (qrDataCase_) {
        case 3:
          if (!getMirrorData()
              .equals(other.getMirrorData())) return false;
          break;
        case 4:
          if (!getConnectData()
              .equals(other.getConnectData())) return false;
          break;
        case 0:
        default:
      }
      // Unknown fields are part of equality.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // A stored 0 means not yet computed.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + CODE_FIELD_NUMBER;
      // The int code is mixed in directly as its own value.
      hash = (53 * hash) + getCode();
      hash = (37 * hash) + TIMEOUT_FIELD_NUMBER;
      // hashLong folds the 64-bit timeout into 32 bits by combining its high and low halves.
      hash = (53 * hash) + Internal.hashLong(
          getTimeout());
      // Only the active alternative contributes, paired with its field number, which keeps
      // hashCode consistent with equals.
      switch (qrDataCase_) {
        case 3:
          hash = (37 * hash) + MIRRORDATA_FIELD_NUMBER;
          hash = (53 * hash) + getMirrorData().hashCode();
          break;
        case 4:
          hash = (37 * hash) + CONNECTDATA_FIELD_NUMBER;
          hash = (53 * hash) + getConnectData().hashCode();
          break;
        case 0:
        default:
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Each overload parses a complete QrCode through PARSER, including any nested message.
     */
    public static QrCode parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static QrCode parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static QrCode parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static QrCode parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static QrCode parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static QrCode parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream forms surface I/O errors as IOException.
     */
    public static QrCode parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static QrCode parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The length-prefixed form allows several QrCode messages to be read one after another from
     * one stream.
     */
    public static QrCode parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static QrCode parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static QrCode parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static QrCode parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * A fresh Builder with zero scalars and an empty slot.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merges the prototype into a fresh builder through mergeFrom(QrCode).
     */
    public static Builder newBuilder(QrCode prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance is special-cased to skip a pointless merge.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      // Creates a builder that notifies the parent builder of its changes.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code QrCode}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        QrCodeOrBuilder {
      /**
       * Same descriptor as the message class.
       */
      public static final Descriptors.Descriptor
          getDescriptor() {
        return QrCodeProto.getQrCodeDescriptor();
      }

      @Override
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return QrCodeProto.getQrCodeFieldAccessorTable()
                .ensureFieldAccessorsInitialized(
                    QrCode.class, Builder.class);
      }

      /**
       * Creates a builder without a parent.
       */
      public Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Creates a builder whose onChanged calls reach the parent.
       */
      public Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body is empty; nested field builders are only created on demand by the
       * get*FieldBuilder methods.
       */
      private void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        // Zeros the scalars and empties the slot through its case and value fields.
        code_ = 0;

        timeout_ = 0L;

        qrDataCase_ = 0;
        qrData_ = null;
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return QrCodeProto.getQrCodeDescriptor();
      }

      @Override
      public QrCode getDefaultInstanceForType() {
        return QrCode.getDefaultInstance();
      }

      @Override
      public QrCode build() {
        // isInitialized is true here, so this does not throw for missing fields.
        QrCode result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public QrCode buildPartial() {
        // Copies the scalars, then fills the slot from whichever source currently holds the active
        // alternative.
        QrCode result = new QrCode(this);
        result.code_ = code_;
        result.timeout_ = timeout_;
        if (qrDataCase_ == 3) {
          // Without a nested field builder, the plain qrData_ reference is shared. With one,
          // qrData_ was set to null when that builder took over, so the value has to come from
          // build() instead.
          if (mirrorDataBuilder_ == null) {
            result.qrData_ = qrData_;
          } else {
            result.qrData_ = mirrorDataBuilder_.build();
          }
        }
        // Same choice for the connect alternative.
        if (qrDataCase_ == 4) {
          if (connectDataBuilder_ == null) {
            result.qrData_ = qrData_;
          } else {
            result.qrData_ = connectDataBuilder_.build();
          }
        }
        // The case is copied last, so it describes the qrData_ just assigned.
        result.qrDataCase_ = qrDataCase_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        // Delegates cloning to the superclass.
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        // This and the following overrides narrow the return type and delegate to the reflective
        // superclass.
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // The typed merge is used for QrCode; other messages are merged by descriptor.
        if (other instanceof QrCode) {
          return mergeFrom((QrCode)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Non-zero scalars overwrite; zero leaves the current value as it is.
       */
      public Builder mergeFrom(QrCode other) {
        if (other == QrCode.getDefaultInstance()) return this;
        if (other.getCode() != 0) {
          setCode(other.getCode());
        }
        if (other.getTimeout() != 0L) {
          setTimeout(other.getTimeout());
        }
        // The active alternative of other is merged into the slot, which replaces a different
        // alternative or merges into the same one. An empty slot on the other side leaves this
        // builder's slot untouched.
        switch (other.getQrDataCase()) {
          case MIRRORDATA: {
            mergeMirrorData(other.getMirrorData());
            break;
          }
          case CONNECTDATA: {
            mergeConnectData(other.getConnectData());
            break;
          }
          case QRDATA_NOT_SET: {
            break;
          }
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No required fields, so always buildable.
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Merges the parsed message, or the partial one recovered from a failure, before
        // rethrowing.
        QrCode parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // Recovers the fields read before the parse failed.
          parsedMessage = (QrCode) e.getUnfinishedMessage();
          // Rethrows the underlying I/O error when there is one.
          throw e.unwrapIOException();
        } finally {
          // Null when no partial message was attached.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side case tag, with the same 0, 3 and 4 meanings as in the message.
       */
      public int qrDataCase_ = 0;
      /**
       * The plain value of the active alternative. It is null while a nested field builder owns
       * that value.
       */
      public Object qrData_;
      public QrDataCase
          getQrDataCase() {
        // Enum view of the builder's case number.
        return QrDataCase.forNumber(
            qrDataCase_);
      }

      /**
       * Empties the slot in a single step, whichever alternative was active.
       */
      public Builder clearQrData() {
        qrDataCase_ = 0;
        qrData_ = null;
        onChanged();
        return this;
      }


      /**
       * Builder copy of the code.
       */
      public int code_ ;
      /**
       * <code>int32 code = 1;</code>
       */
      public int getCode() {
        return code_;
      }
      /**
       * <code>int32 code = 1;</code>
       */
      public Builder setCode(int value) {
        
        // Setting 0 is not written to the wire, so it has the same effect on output as clearCode.
        code_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int32 code = 1;</code>
       */
      public Builder clearCode() {
        
        // Restores 0.
        code_ = 0;
        onChanged();
        return this;
      }

      /**
       * Builder copy of the timeout.
       */
      public long timeout_ ;
      /**
       * <code>int64 timeout = 2;</code>
       */
      public long getTimeout() {
        return timeout_;
      }
      /**
       * <code>int64 timeout = 2;</code>
       */
      public Builder setTimeout(long value) {
        
        // Any long is accepted; 0L is left off the wire.
        timeout_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>int64 timeout = 2;</code>
       */
      public Builder clearTimeout() {
        
        // Restores 0L.
        timeout_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Created lazily by getMirrorDataFieldBuilder. Once it exists it holds the mirror value and
       * qrData_ is null, which is why every mirror accessor checks this field first.
       */
      public SingleFieldBuilderV3<
          MirrorQrCodeData, MirrorQrCodeData.Builder, MirrorQrCodeDataOrBuilder> mirrorDataBuilder_;
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public boolean hasMirrorData() {
        return qrDataCase_ == 3;
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public MirrorQrCodeData getMirrorData() {
        // Reads from the field builder when there is one and from qrData_ otherwise. Either way,
        // the default instance comes back when mirror is not the active alternative.
        if (mirrorDataBuilder_ == null) {
          if (qrDataCase_ == 3) {
            return (MirrorQrCodeData) qrData_;
          }
          return MirrorQrCodeData.getDefaultInstance();
        } else {
          if (qrDataCase_ == 3) {
            return mirrorDataBuilder_.getMessage();
          }
          return MirrorQrCodeData.getDefaultInstance();
        }
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public Builder setMirrorData(MirrorQrCodeData value) {
        // Stores the value and makes mirror the active alternative. Any previous connect value in
        // qrData_ is replaced. Null throws on the plain path before anything changes.
        if (mirrorDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          qrData_ = value;
          onChanged();
        } else {
          mirrorDataBuilder_.setMessage(value);
        }
        // The case is set on both paths, so the slot switches to mirror even when the value went
        // into the field builder.
        qrDataCase_ = 3;
        return this;
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public Builder setMirrorData(
          MirrorQrCodeData.Builder builderForValue) {
        // Builds the given builder immediately and stores the result, so later edits to that
        // builder do not reach this one.
        if (mirrorDataBuilder_ == null) {
          qrData_ = builderForValue.build();
          onChanged();
        } else {
          mirrorDataBuilder_.setMessage(builderForValue.build());
        }
        qrDataCase_ = 3;
        return this;
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public Builder mergeMirrorData(MirrorQrCodeData value) {
        // Merges into an existing mirror value, or stores value as-is when there is nothing to
        // merge into.
        if (mirrorDataBuilder_ == null) {
          // Merging into the default instance would give a copy of value anyway, so in that case,
          // or when the other alternative is active, value is taken directly.
          if (qrDataCase_ == 3 &&
              qrData_ != MirrorQrCodeData.getDefaultInstance()) {
            // Creates a new merged message instead of changing the stored one, which may be shared
            // with a message built earlier.
            qrData_ = MirrorQrCodeData.newBuilder((MirrorQrCodeData) qrData_)
                .mergeFrom(value).buildPartial();
          } else {
            qrData_ = value;
          }
          onChanged();
        } else {
          // With a field builder, an active mirror is merged in place; otherwise the builder is
          // reset to value.
          if (qrDataCase_ == 3) {
            mirrorDataBuilder_.mergeFrom(value);
          } else {
            mirrorDataBuilder_.setMessage(value);
          }
        }
        qrDataCase_ = 3;
        return this;
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public Builder clearMirrorData() {
        // Clears only when mirror is active. Calling it while connect is active leaves connect in
        // place.
        if (mirrorDataBuilder_ == null) {
          if (qrDataCase_ == 3) {
            qrDataCase_ = 0;
            qrData_ = null;
            onChanged();
          }
        } else {
          if (qrDataCase_ == 3) {
            qrDataCase_ = 0;
            qrData_ = null;
          }
          // The field builder is cleared in any case, so a later getMirrorDataBuilder starts from
          // empty values.
          mirrorDataBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public MirrorQrCodeData.Builder getMirrorDataBuilder() {
        // Handing out a nested builder switches the slot to mirror and moves ownership of the
        // value into the field builder.
        return getMirrorDataFieldBuilder().getBuilder();
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public MirrorQrCodeDataOrBuilder getMirrorDataOrBuilder() {
        // Prefers the live field builder, so readers see edits made through getMirrorDataBuilder
        // before build.
        if ((qrDataCase_ == 3) && (mirrorDataBuilder_ != null)) {
          return mirrorDataBuilder_.getMessageOrBuilder();
        } else {
          if (qrDataCase_ == 3) {
            return (MirrorQrCodeData) qrData_;
          }
          return MirrorQrCodeData.getDefaultInstance();
        }
      }
      /**
       * <code>.MirrorQrCodeData mirrorData = 3;</code>
       */
      public final SingleFieldBuilderV3<
          MirrorQrCodeData, MirrorQrCodeData.Builder, MirrorQrCodeDataOrBuilder> 
          getMirrorDataFieldBuilder() {
        // Moves the mirror value out of qrData_ into a SingleFieldBuilderV3 the first time it is
        // called; after that, all mirror access goes through that builder.
        if (mirrorDataBuilder_ == null) {
          // If mirror was not active, the builder starts from the default instance instead of
          // casting an object of the other type.
          if (!(qrDataCase_ == 3)) {
            qrData_ = MirrorQrCodeData.getDefaultInstance();
          }
          // Passing getParentForChildren lets edits on the nested builder mark this builder as
          // changed; isClean passes on whether this builder has unsaved edits.
          mirrorDataBuilder_ = new SingleFieldBuilderV3<
              MirrorQrCodeData, MirrorQrCodeData.Builder, MirrorQrCodeDataOrBuilder>(
                  (MirrorQrCodeData) qrData_,
                  getParentForChildren(),
                  isClean());
          // Cleared because the field builder now owns the value; buildPartial reads it from
          // there.
          qrData_ = null;
        }
        // Requesting the builder makes mirror the active alternative even if nothing is edited
        // afterwards.
        qrDataCase_ = 3;
        onChanged();
        return mirrorDataBuilder_;
      }

      /**
       * Lazily created owner of the connect value, with the same rules as mirrorDataBuilder_.
       */
      public SingleFieldBuilderV3<
          DirectConnectData, DirectConnectData.Builder, DirectConnectDataOrBuilder> connectDataBuilder_;
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public boolean hasConnectData() {
        // True while connect is the active alternative.
        return qrDataCase_ == 4;
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public DirectConnectData getConnectData() {
        // Reads from the field builder or from qrData_, falling back to the default instance.
        if (connectDataBuilder_ == null) {
          if (qrDataCase_ == 4) {
            return (DirectConnectData) qrData_;
          }
          return DirectConnectData.getDefaultInstance();
        } else {
          if (qrDataCase_ == 4) {
            return connectDataBuilder_.getMessage();
          }
          return DirectConnectData.getDefaultInstance();
        }
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public Builder setConnectData(DirectConnectData value) {
        // Stores the value and switches the slot to connect; on the plain path null throws.
        if (connectDataBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          qrData_ = value;
          onChanged();
        } else {
          connectDataBuilder_.setMessage(value);
        }
        // The case is set on both paths.
        qrDataCase_ = 4;
        return this;
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public Builder setConnectData(
          DirectConnectData.Builder builderForValue) {
        // Builds the given builder at once and stores the result.
        if (connectDataBuilder_ == null) {
          qrData_ = builderForValue.build();
          onChanged();
        } else {
          connectDataBuilder_.setMessage(builderForValue.build());
        }
        qrDataCase_ = 4;
        return this;
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public Builder mergeConnectData(DirectConnectData value) {
        // Merges into an existing non-default connect value; otherwise stores value directly.
        if (connectDataBuilder_ == null) {
          if (qrDataCase_ == 4 &&
              qrData_ != DirectConnectData.getDefaultInstance()) {
            // A new merged message is built rather than changing the stored one. Lists from both
            // sides are appended, as in DirectConnectData.Builder.mergeFrom.
            qrData_ = DirectConnectData.newBuilder((DirectConnectData) qrData_)
                .mergeFrom(value).buildPartial();
          } else {
            qrData_ = value;
          }
          onChanged();
        } else {
          // With a field builder, an active connect is merged in place; otherwise the builder is
          // set to value.
          if (qrDataCase_ == 4) {
            connectDataBuilder_.mergeFrom(value);
          } else {
            connectDataBuilder_.setMessage(value);
          }
        }
        qrDataCase_ = 4;
        return this;
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public Builder clearConnectData() {
        // Acts only while connect is active; an active mirror is left alone.
        if (connectDataBuilder_ == null) {
          if (qrDataCase_ == 4) {
            qrDataCase_ = 0;
            qrData_ = null;
            onChanged();
          }
        } else {
          if (qrDataCase_ == 4) {
            qrDataCase_ = 0;
            qrData_ = null;
          }
          // The field builder is reset whatever the case was.
          connectDataBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public DirectConnectData.Builder getConnectDataBuilder() {
        // Switches the slot to connect and returns the editable nested builder.
        return getConnectDataFieldBuilder().getBuilder();
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public DirectConnectDataOrBuilder getConnectDataOrBuilder() {
        // Prefers the field builder's live state when it exists and connect is active.
        if ((qrDataCase_ == 4) && (connectDataBuilder_ != null)) {
          return connectDataBuilder_.getMessageOrBuilder();
        } else {
          if (qrDataCase_ == 4) {
            return (DirectConnectData) qrData_;
          }
          return DirectConnectData.getDefaultInstance();
        }
      }
      /**
       * <code>.DirectConnectData connectData = 4;</code>
       */
      public final SingleFieldBuilderV3<
          DirectConnectData, DirectConnectData.Builder, DirectConnectDataOrBuilder> 
          getConnectDataFieldBuilder() {
        // First call moves the connect value from qrData_ into the field builder; later calls
        // return the same builder.
        if (connectDataBuilder_ == null) {
          // Starts from the default instance when connect was not active.
          if (!(qrDataCase_ == 4)) {
            qrData_ = DirectConnectData.getDefaultInstance();
          }
          // Parent link and clean flag let nested edits propagate to this builder.
          connectDataBuilder_ = new SingleFieldBuilderV3<
              DirectConnectData, DirectConnectData.Builder, DirectConnectDataOrBuilder>(
                  (DirectConnectData) qrData_,
                  getParentForChildren(),
                  isClean());
          // The field builder now owns the value.
          qrData_ = null;
        }
        // Marks connect as the active alternative.
        qrDataCase_ = 4;
        onChanged();
        return connectDataBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // Both overrides narrow the return type; the superclass does the work.
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * Shared empty QrCode: zero scalars and an empty slot.
     */
    public static final QrCode DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new QrCode();
    }

    public static QrCode getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared parser wrapping the parsing constructor; nested messages are read with their own
     * parsers.
     */
    public static final Parser<QrCode>
        PARSER = new AbstractParser<QrCode>() {
      @Override
      public QrCode parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new QrCode(input, extensionRegistry);
      }
    };

    /**
     * Static and instance accessors both return PARSER.
     */
    public static Parser<QrCode> parser() {
      return PARSER;
    }

    @Override
    public Parser<QrCode> getParserForType() {
      return PARSER;
    }

    @Override
    public QrCode getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Per-message descriptors and accessor tables. The static block at the end assigns them, and the
   * getters below hand them to the message and builder classes.
   */
  public static final Descriptors.Descriptor
    internal_static_MirrorQrCodeData_descriptor;
  public static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_MirrorQrCodeData_fieldAccessorTable;
  public static final Descriptors.Descriptor
    internal_static_DirectConnectData_descriptor;
  public static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_DirectConnectData_fieldAccessorTable;
  public static final Descriptors.Descriptor
    internal_static_QrCode_descriptor;
  public static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_QrCode_fieldAccessorTable;

  /**
   * Returns the descriptor for type index 1.
   */
  public static Descriptors.Descriptor
      getDirectConnectDataDescriptor() {
    return internal_static_DirectConnectData_descriptor;
  }

  public static GeneratedMessageV3.FieldAccessorTable
      getDirectConnectDataFieldAccessorTable() {
    return internal_static_DirectConnectData_fieldAccessorTable;
  }

  /**
   * Returns the descriptor for type index 0.
   */
  public static Descriptors.Descriptor
      getMirrorQrCodeDataDescriptor() {
    return internal_static_MirrorQrCodeData_descriptor;
  }

  public static GeneratedMessageV3.FieldAccessorTable
      getMirrorQrCodeDataFieldAccessorTable() {
    return internal_static_MirrorQrCodeData_fieldAccessorTable;
  }

  /**
   * Returns the descriptor for type index 2.
   */
  public static Descriptors.Descriptor
      getQrCodeDescriptor() {
    return internal_static_QrCode_descriptor;
  }

  public static GeneratedMessageV3.FieldAccessorTable
      getQrCodeFieldAccessorTable() {
    return internal_static_QrCode_fieldAccessorTable;
  }

  /**
   * The file-level descriptor; the per-message descriptors are taken from it by index.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block below.
   */
  public static  Descriptors.FileDescriptor
      descriptor;
  static {
    // The concatenated literals form one serialized file descriptor. The order of message types
    // inside it is what the get(0), get(1) and get(2) calls below depend on.
    String[] descriptorData = {
      "\n\014qrcode.proto\"d\n\020MirrorQrCodeData\022\014\n\004ss" +
      "id\030\003 \001(\t\022\020\n\010ssid_pwd\030\004 \001(\t\022\022\n\ndevice_pw" +
      "d\030\005 \001(\t\022\n\n\002ip\030\006 \001(\t\022\020\n\010customer\030\007 \001(\t\"I\n" +
      "\021DirectConnectData\022\022\n\ndevice_pwd\030\001 \001(\t\022\016" +
      "\n\006ipList\030\002 \003(\t\022\020\n\010customer\030\003 \001(\t\"\205\001\n\006Qr" +
      "Code\022\014\n\004code\030\001 \001(\005\022\017\n\007timeout\030\002 \001(\003\022\'\n\nm" +
      "irrorData\030\003 \001(\0132\021.MirrorQrCodeDataH\000\022)\n\013c" +
      "onnectData\030\004 \001(\0132\022.DirectConnectDataH\000B\010" +
      "\n\006QrDataB\033\n\031com.qrapp.library.qrshareb\006p" +
      "roto3"
    };
    // Builds the descriptor with no dependency files, so the nested message types referred to by
    // QrCode come from this same file.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // Index 0 is used for MirrorQrCodeData; getMirrorQrCodeDataDescriptor returns it.
    internal_static_MirrorQrCodeData_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Each name is a field's camel-case form, used to find methods such as getSsid and setSsid
    // reflectively. The order follows the field order of the descriptor.
    internal_static_MirrorQrCodeData_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_MirrorQrCodeData_descriptor,
        new String[] { "Ssid", "SsidPwd", "DevicePwd", "Ip", "Customer", });
    // Index 1 is used for DirectConnectData.
    internal_static_DirectConnectData_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // "IpList" resolves the list accessors such as getIpListList and addIpList.
    internal_static_DirectConnectData_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_DirectConnectData_descriptor,
        new String[] { "DevicePwd", "IpList", "Customer", });
    // Index 2 is used for QrCode.
    internal_static_QrCode_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // The final "QrData" entry names the oneof and matches getQrDataCase and clearQrData; the
    // other four match the field accessors.
    internal_static_QrCode_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_QrCode_descriptor,
        new String[] { "Code", "Timeout", "MirrorData", "ConnectData", "QrData", });
  }

}
