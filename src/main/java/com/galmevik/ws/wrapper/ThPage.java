/*
 * Holds a page record made of a string id, a list of ThItem records and a binary preview, and
 * converts it to and from Thrift wire form. A null field counts as unset. validate rejects a null
 * in any of the three fields, and it runs after each standard-scheme read and before each
 * standard-scheme write. read and write choose a scheme from the static schemes map by the
 * protocol's scheme class. The standard scheme writes tagged fields ended by a stop marker, while
 * the tuple scheme writes the three values in fixed order with no tags. Java serialization reuses
 * the same path by wrapping the object streams in a compact protocol.
 */
package com.galmevik.ws.wrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings("serial")
public class ThPage implements TBase<ThPage, ThPage._Fields>, Serializable, Cloneable, Comparable<ThPage> {
  private static final TStruct STRUCT_DESC = new TStruct("ThPage");

  /**
   * The short values 1, 2 and 3 are the wire tags, and they must match the ids in _Fields and the
   * case labels in the standard read.
   */
  private static final TField F_UUID_FIELD_DESC = new TField("fUuid", TType.STRING, (short)1);
  private static final TField F_ITEMS_FIELD_DESC = new TField("fItems", TType.LIST, (short)2);
  private static final TField F_PREVIEW_FIELD_DESC = new TField("fPreview", TType.STRING, (short)3);

  /**
   * The key is the IScheme class that a protocol reports from getScheme(), so read and write
   * dispatch to the standard or tuple factory by that class.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new ThPageStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ThPageTupleSchemeFactory());
  }

  /**
   * No separate isset bits exist for these fields, so a field is set exactly when its reference is
   * non-null.
   */
  public String fUuid;
  public List<ThItem> fItems;
  public ByteBuffer fPreview;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    F_UUID((short)1, "fUuid"),
    F_ITEMS((short)2, "fItems"),
    F_PREVIEW((short)3, "fPreview");

    /**
     * Filled once in the static block below from every constant, so findByName gives null for any
     * name other than the three listed here.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps a wire tag to its constant; for example 2 gives F_ITEMS, and 4 or 0 gives null.
      switch(fieldId) {
        case 1: // F_UUID
          return F_UUID;
        case 2: // F_ITEMS
          return F_ITEMS;
        case 3: // F_PREVIEW
          return F_PREVIEW;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * All three fields are marked REQUIRED, and the true flag on the preview marks that string as
   * binary. The map is unmodifiable and is registered in Thrift's global metadata registry under
   * ThPage.class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.F_UUID, new FieldMetaData("fUuid", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.F_ITEMS, new FieldMetaData("fItems", TFieldRequirementType.REQUIRED, 
            new ListMetaData(TType.LIST, 
                new StructMetaData(TType.STRUCT, ThItem.class))));
    tmpMap.put(_Fields.F_PREVIEW, new FieldMetaData("fPreview", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING        , true)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ThPage.class, metaDataMap);
  }

  public ThPage() {
  }

  /**
   * Stores the given references as they are, so the list and buffer are shared with the caller
   * rather than copied.
   */
  public ThPage(
    String fUuid,
    List<ThItem> fItems,
    ByteBuffer fPreview)
  {
    this();
    this.fUuid = fUuid;
    this.fItems = fItems;
    this.fPreview = fPreview;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ThPage(ThPage other) {
    // Strings are immutable and are shared. Each ThItem is copied through its own copy constructor
    // into a new list, and the preview bytes are copied with copyBinary. Fields unset in other
    // stay null here.
    if (other.isSetFUuid()) {
      this.fUuid = other.fUuid;
    }
    if (other.isSetFItems()) {
      List<ThItem> __this__fItems = new ArrayList<ThItem>(other.fItems.size());
      for (ThItem other_element : other.fItems) {
        __this__fItems.add(new ThItem(other_element));
      }
      this.fItems = __this__fItems;
    }
    if (other.isSetFPreview()) {
      this.fPreview = TBaseHelper.copyBinary(other.fPreview);
    }
  }

  public ThPage deepCopy() {
    return new ThPage(this);
  }

  @Override
  public void clear() {
    this.fUuid = null;
    this.fItems = null;
    this.fPreview = null;
  }

  public String getFUuid() {
    return this.fUuid;
  }

  public ThPage setFUuid(String fUuid) {
    this.fUuid = fUuid;
    return this;
  }

  public void unsetFUuid() {
    this.fUuid = null;
  }

  /** Returns true if field fUuid is set (has been assigned a value) and false otherwise */
  public boolean isSetFUuid() {
    return this.fUuid != null;
  }

  /**
   * Passing true does nothing, because being set means being non-null; only false clears the
   * field.
   */
  public void setFUuidIsSet(boolean value) {
    if (!value) {
      this.fUuid = null;
    }
  }

  /**
   * Returns 0 for both an unset list and an empty one, so use isSetFItems to tell these apart.
   */
  public int getFItemsSize() {
    return (this.fItems == null) ? 0 : this.fItems.size();
  }

  public Iterator<ThItem> getFItemsIterator() {
    return (this.fItems == null) ? null : this.fItems.iterator();
  }

  /**
   * Creates the list lazily on first use, and the element is added as given.
   */
  public void addToFItems(ThItem elem) {
    if (this.fItems == null) {
      this.fItems = new ArrayList<ThItem>();
    }
    this.fItems.add(elem);
  }

  public List<ThItem> getFItems() {
    return this.fItems;
  }

  public ThPage setFItems(List<ThItem> fItems) {
    this.fItems = fItems;
    return this;
  }

  public void unsetFItems() {
    this.fItems = null;
  }

  /** Returns true if field fItems is set (has been assigned a value) and false otherwise */
  public boolean isSetFItems() {
    return this.fItems != null;
  }

  public void setFItemsIsSet(boolean value) {
    if (!value) {
      this.fItems = null;
    }
  }

  /**
   * Has a side effect: rightSize copies the buffer when it does not span its whole backing array,
   * and the result replaces the field. For example, a buffer with position 10 and limit 30 over a
   * 100-byte array becomes a 20-byte buffer, so the returned array holds exactly the preview
   * bytes.
   */
  public byte[] getFPreview() {
    setFPreview(TBaseHelper.rightSize(fPreview));
    return fPreview == null ? null : fPreview.array();
  }

  /**
   * Returns the stored buffer itself, without resizing or copying, so its position and limit stay
   * as they are.
   */
  public ByteBuffer bufferForFPreview() {
    return fPreview;
  }

  /**
   * ByteBuffer.wrap does not copy, so later changes to the caller's array show through in this
   * field.
   */
  public ThPage setFPreview(byte[] fPreview) {
    setFPreview(fPreview == null ? (ByteBuffer)null : ByteBuffer.wrap(fPreview));
    return this;
  }

  public ThPage setFPreview(ByteBuffer fPreview) {
    this.fPreview = fPreview;
    return this;
  }

  public void unsetFPreview() {
    this.fPreview = null;
  }

  /** Returns true if field fPreview is set (has been assigned a value) and false otherwise */
  public boolean isSetFPreview() {
    return this.fPreview != null;
  }

  public void setFPreviewIsSet(boolean value) {
    if (!value) {
      this.fPreview = null;
    }
  }

  /**
   * A null value unsets the field; any other value is cast, so a value of the wrong type throws
   * ClassCastException. F_PREVIEW expects a ByteBuffer, not the byte[] that getFieldValue returns.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case F_UUID:
      if (value == null) {
        unsetFUuid();
      } else {
        setFUuid((String)value);
      }
      break;

    case F_ITEMS:
      if (value == null) {
        unsetFItems();
      } else {
        setFItems((List<ThItem>)value);
      }
      break;

    case F_PREVIEW:
      if (value == null) {
        unsetFPreview();
      } else {
        setFPreview((ByteBuffer)value);
      }
      break;

    }
  }

  /**
   * For F_PREVIEW this goes through getFPreview, so it returns a byte[] and may replace the stored
   * buffer with a right-sized one.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case F_UUID:
      return getFUuid();

    case F_ITEMS:
      return getFItems();

    case F_PREVIEW:
      return getFPreview();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejected early, because a switch on a null enum would otherwise throw NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case F_UUID:
      return isSetFUuid();
    case F_ITEMS:
      return isSetFItems();
    case F_PREVIEW:
      return isSetFPreview();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ThPage)
      return this.equals((ThPage)that);
    return false;
  }

  /**
   * For each field, two unset values are equal and a set value never equals an unset one. Set
   * values compare with equals: the item lists compare element by element through ThItem.equals,
   * and the buffers compare their remaining bytes regardless of backing array or offset.
   */
  public boolean equals(ThPage that) {
    if (that == null)
      return false;

    boolean this_present_fUuid = true && this.isSetFUuid();
    boolean that_present_fUuid = true && that.isSetFUuid();
    if (this_present_fUuid || that_present_fUuid) {
      if (!(this_present_fUuid && that_present_fUuid))
        return false;
      if (!this.fUuid.equals(that.fUuid))
        return false;
    }

    boolean this_present_fItems = true && this.isSetFItems();
    boolean that_present_fItems = true && that.isSetFItems();
    if (this_present_fItems || that_present_fItems) {
      if (!(this_present_fItems && that_present_fItems))
        return false;
      if (!this.fItems.equals(that.fItems))
        return false;
    }

    boolean this_present_fPreview = true && this.isSetFPreview();
    boolean that_present_fPreview = true && that.isSetFPreview();
    if (this_present_fPreview || that_present_fPreview) {
      if (!(this_present_fPreview && that_present_fPreview))
        return false;
      if (!this.fPreview.equals(that.fPreview))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Each field's presence flag is appended before its value, so an unset field and a set field
    // feed the builder differently, in line with equals.
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_fUuid = true && (isSetFUuid());
    builder.append(present_fUuid);
    if (present_fUuid)
      builder.append(fUuid);

    boolean present_fItems = true && (isSetFItems());
    builder.append(present_fItems);
    if (present_fItems)
      builder.append(fItems);

    boolean present_fPreview = true && (isSetFPreview());
    builder.append(present_fPreview);
    if (present_fPreview)
      builder.append(fPreview);

    return builder.toHashCode();
  }

  public int compareTo(ThPage other) {
    // Only reached for subclasses; objects of different classes are ordered by class name.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so a page with fUuid unset sorts before one where
    // it is set. Fields are compared in tag order, and the first difference decides the result.
    lastComparison = Boolean.valueOf(isSetFUuid()).compareTo(other.isSetFUuid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFUuid()) {
      lastComparison = TBaseHelper.compareTo(this.fUuid, other.fUuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFItems()).compareTo(other.isSetFItems());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFItems()) {
      lastComparison = TBaseHelper.compareTo(this.fItems, other.fItems);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFPreview()).compareTo(other.isSetFPreview());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFPreview()) {
      lastComparison = TBaseHelper.compareTo(this.fPreview, other.fPreview);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * The protocol's scheme class picks the scheme, so a TTupleProtocol reads the untagged layout
   * and other protocols read through the standard scheme here.
   */
  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // The first flag has no effect, because each field is always printed, with "null" for an unset
    // one.
    StringBuilder sb = new StringBuilder("ThPage(");
    boolean first = true;

    sb.append("fUuid:");
    if (this.fUuid == null) {
      sb.append("null");
    } else {
      sb.append(this.fUuid);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("fItems:");
    if (this.fItems == null) {
      sb.append("null");
    } else {
      sb.append(this.fItems);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("fPreview:");
    if (this.fPreview == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.fPreview, sb);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only for null, so an empty string, an empty list or a zero-length preview passes. The
   * exception message embeds toString, which includes the preview bytes.
   */
  public void validate() throws TException {
    // check for required fields
    if (fUuid == null) {
      throw new TProtocolException("Required field 'fUuid' was not present! Struct: " + toString());
    }
    if (fItems == null) {
      throw new TProtocolException("Required field 'fItems' was not present! Struct: " + toString());
    }
    if (fPreview == null) {
      throw new TProtocolException("Required field 'fPreview' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes this object as Thrift compact-protocol bytes, so validate runs and
   * an unset field fails the serialization. Thrift errors are rethrown wrapped in IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Fills this instance from the stream through the same read path, so validate runs and a record
   * missing a field fails with IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private static class ThPageStandardSchemeFactory implements SchemeFactory {
    public ThPageStandardScheme getScheme() {
      return new ThPageStandardScheme();
    }
  }

  private static class ThPageStandardScheme extends StandardScheme<ThPage> {

    /**
     * Reads field headers until a STOP marker. An unknown tag, or a known tag carrying an
     * unexpected type, is skipped rather than failing. If a tag repeats, the later value
     * overwrites the earlier one.
     */
    public void read(TProtocol iprot, ThPage struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // F_UUID
            if (schemeField.type == TType.STRING) {
              struct.fUuid = iprot.readString();
              struct.setFUuidIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // F_ITEMS
            if (schemeField.type == TType.LIST) {
              {
                TList _list0 = iprot.readListBegin();
                // The list is sized from the count in the list header, and each element is decoded
                // by ThItem.read from the same protocol.
                struct.fItems = new ArrayList<ThItem>(_list0.size);
                ThItem _elem2;
                for (int _i1 = 0; _i1 < _list0.size; ++_i1)
                {
                  _elem2 = new ThItem();
                  _elem2.read(iprot);
                  struct.fItems.add(_elem2);
                }
                iprot.readListEnd();
              }
              struct.setFItemsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // F_PREVIEW
            if (schemeField.type == TType.STRING) {
              struct.fPreview = iprot.readBinary();
              struct.setFPreviewIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs only after the whole struct has been consumed, so a missing field throws
      // TProtocolException with the stream already positioned past this record.
      struct.validate();
    }

    public void write(TProtocol oprot, ThPage struct) throws TException {
      // Because validate throws on any null, the null checks below always pass by the time they
      // are reached.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.fUuid != null) {
        oprot.writeFieldBegin(F_UUID_FIELD_DESC);
        oprot.writeString(struct.fUuid);
        oprot.writeFieldEnd();
      }
      if (struct.fItems != null) {
        oprot.writeFieldBegin(F_ITEMS_FIELD_DESC);
        {
          // The header records element type STRUCT and the item count, which the reader uses to
          // size its loop.
          oprot.writeListBegin(new TList(TType.STRUCT, struct.fItems.size()));
          for (ThItem _iter3 : struct.fItems)
          {
            _iter3.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.fPreview != null) {
        oprot.writeFieldBegin(F_PREVIEW_FIELD_DESC);
        oprot.writeBinary(struct.fPreview);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's field loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class ThPageTupleSchemeFactory implements SchemeFactory {
    public ThPageTupleScheme getScheme() {
      return new ThPageTupleScheme();
    }
  }

  /**
   * Writes no tags, types or stop marker, so reader and writer must agree on this exact order:
   * uuid, item count, items, then preview.
   */
  private static class ThPageTupleScheme extends TupleScheme<ThPage> {

    @Override
    public void write(TProtocol prot, ThPage struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      oprot.writeString(struct.fUuid);
      {
        // The item count goes out as a plain I32, and each item follows in list order.
        oprot.writeI32(struct.fItems.size());
        for (ThItem _iter4 : struct.fItems)
        {
          _iter4.write(oprot);
        }
      }
      oprot.writeBinary(struct.fPreview);
    }

    @Override
    public void read(TProtocol prot, ThPage struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // All three fields are read in fixed order and marked set unconditionally, and validate is
      // not called on this path.
      struct.fUuid = iprot.readString();
      struct.setFUuidIsSet(true);
      {
        // Builds a TList from the I32 count only to carry the size used by the loop below.
        TList _list5 = new TList(TType.STRUCT, iprot.readI32());
        struct.fItems = new ArrayList<ThItem>(_list5.size);
        ThItem _elem7;
        for (int _i6 = 0; _i6 < _list5.size; ++_i6)
        {
          _elem7 = new ThItem();
          _elem7.read(iprot);
          struct.fItems.add(_elem7);
        }
      }
      struct.setFItemsIsSet(true);
      struct.fPreview = iprot.readBinary();
      struct.setFPreviewIsSet(true);
    }
  }

}
