/*
 * Holds a list of WordClickEvent structs as a Thrift struct with one field, data (id 1, a list of
 * structs), and moves it through Thrift protocols and Java serialization. read and write pick a
 * scheme by looking up the protocol's getScheme() in the static schemes map: field-tagged
 * protocols go through the standard scheme and TTupleProtocol through the tuple scheme. Java
 * serialization routes through the same read and write using the compact protocol. A null data
 * means the field is unset, while an empty list counts as set, and equality, hashing, ordering and
 * both wire forms all test presence that way.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class WordClickEventList implements TBase<WordClickEventList, WordClickEventList._Fields>, Serializable, Cloneable, Comparable<WordClickEventList> {
  private static final TStruct STRUCT_DESC = new TStruct("WordClickEventList");
  /**
   * Descriptors the standard scheme writes: the struct name, and field data with type byte 15
   * (Thrift list) and id 1. The id must match case 1 in the reader and DATA in _Fields.
   */
  private static final TField DATA_FIELD_DESC = new TField("data", (byte)15, (short)1);

  public List<WordClickEvent> data;

  /**
   * Keyed by scheme class and filled in the static block; only StandardScheme and TupleScheme are
   * registered, and read and write look their factories up here on every call.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap();
  /**
   * Field metadata keyed by _Fields, built once in the static block, made read-only and registered
   * with FieldMetaData under this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  public WordClickEventList() {
  }
  
  /**
   * Custom Java deserialization: the object stream is wrapped as a Thrift transport and decoded
   * with the compact protocol, which resolves to the standard scheme. Thrift failures surface as
   * IOException with the cause kept.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirror of readObject, writing the same compact encoding so the two sides round-trip.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Creates the list lazily on the first add, so adding to an unset instance turns the field on.
   */
  public void addToData(WordClickEvent elem) {
    if (this.data == null) {
      this.data = new ArrayList();
    }
    this.data.add(elem);
  }

  /**
   * Returns to the unset state by dropping the list rather than emptying it.
   */
  public void clear() {
    this.data = null;
  }

  /**
   * Equal when both lists are null or the lists are equal element by element; an empty list never
   * equals an unset one.
   */
  public boolean equals(Object _that) {
    if (_that == null)
      return false;
    if (_that instanceof WordClickEventList) {
      WordClickEventList that = (WordClickEventList)_that;
      return this.data == null ? that.data == null : this.data.equals(that.data);
    }
    return false;
  }

  public List<WordClickEvent> getData() {
    return this.data;
  }

  /**
   * Returns null, not an empty iterator, when the field is unset, so callers must check isSetData
   * first.
   */
  public Iterator<WordClickEvent> getDataIterator() {
    return this.data == null ? null : this.data.iterator();
  }

  /**
   * Treats unset as size 0, so it cannot tell an unset field from an empty list.
   */
  public int getDataSize() {
    return this.data == null ? 0 : this.data.size();
  }

  /**
   * Hashes the presence flag followed by the list when present, so unset and empty lists hash
   * apart, in line with equals.
   */
  public int hashCode() {
    List list = new ArrayList();

    boolean present_data = this.isSetData();
    list.add(Boolean.valueOf(present_data));
    if (present_data)
      list.add(this.data);

    return list.hashCode();
  }

  public boolean isSetData() {
    return this.data != null;
  }

  public void read(TProtocol iprot) throws TException {
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  /**
   * Stores the caller's list by reference and returns this for chaining; passing null unsets the
   * field.
   */
  public WordClickEventList setData(List<WordClickEvent> data) {
    this.data = data;
    return this;
  }

  /**
   * Only false has an effect, clearing data; true leaves the field as it is, since presence is the
   * list itself.
   */
  public void setDataIsSet(boolean value) {
    if (!value) {
      this.data = null;
    }

  }

  public String toString() {
    StringBuilder sb = new StringBuilder("WordClickEventList(");

    sb.append("data:");
    if (this.data == null)
      sb.append("null");
    else {
      sb.append(this.data);
    }

    sb.append(")");
    return sb.toString();
  }

  public void unsetData() {
    this.data = null;
  }

  /**
   * Has no checks because data is not required; both schemes still call it after reading and
   * before writing.
   */
  public void validate() throws TException {
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  /**
   * Keeps the given list by reference; unlike the copy constructor it does not copy the events.
   */
  public WordClickEventList(List<WordClickEvent> data) {
    this();
    this.data = data;
  }

  /**
   * Deep copy: each event goes through WordClickEvent's copy constructor into a new list sized to
   * match, so later changes to the copy's events don't reach other. An unset field stays unset.
   */
  public WordClickEventList(WordClickEventList other) {
    if (other.isSetData()) {
      ArrayList dataCopy = new ArrayList(other.data.size());
      Iterator iterator = other.data.iterator();

      while(iterator.hasNext()) {
        WordClickEvent other_element = (WordClickEvent)iterator.next();
        dataCopy.add(new WordClickEvent(other_element));
      }

      this.data = dataCopy;
    }

  }

  /**
   * Orders by class name when the classes differ, then by presence (unset before set, since false
   * sorts before true), then by TBaseHelper's list comparison. For example, an instance with null
   * data compares below one holding an empty list.
   */
  public int compareTo(WordClickEventList other) {
    if (!WordClickEventList.class.equals(other.getClass())) {
      return WordClickEventList.class.getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      lastComparison = Boolean.valueOf(this.isSetData()).compareTo(other.isSetData());
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetData()) {
          lastComparison = TBaseHelper.compareTo(this.data, other.data);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }

        return 0;
      }
    }
  }

  public WordClickEventList deepCopy() {
    return new WordClickEventList(this);
  }

  /**
   * Maps a wire id to its field; unknown ids give null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public Object getFieldValue(_Fields field) {
    switch(field) {
    case DATA:
      return this.getData();
    default:
      throw new IllegalStateException();
    }
  }

  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
      case DATA:
        return this.isSetData();
      default:
        throw new IllegalStateException();
      }
    }
  }

  /**
   * A null value unsets the field; any other value must be a List of WordClickEvent and is stored
   * without copying.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch(field) {
    case DATA:
      if (value == null) {
        this.unsetData();
      } else {
        this.setData((List)value);
      }
    default:
    }
  }

  static {
    // Registers both scheme factories when the class loads, before any read or write can look them
    // up.
    schemes.put(StandardScheme.class, new WordClickEventList.WordClickEventListStandardSchemeFactory());
    schemes.put(TupleScheme.class, new WordClickEventList.WordClickEventListTupleSchemeFactory());
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    // Describes data as a list of WordClickEvent structs with Thrift's default requirement (3),
    // for code that inspects metadata.
    tmpMap.put(WordClickEventList._Fields.DATA, new FieldMetaData("data", (byte)3, new ListMetaData((byte)15, new StructMetaData((byte)12, WordClickEvent.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(WordClickEventList.class, metaDataMap);
  }

  private static class WordClickEventListTupleSchemeFactory implements SchemeFactory {
    private WordClickEventListTupleSchemeFactory() {
    }

    public WordClickEventList.WordClickEventListTupleScheme getScheme() {
      return new WordClickEventList.WordClickEventListTupleScheme();
    }
  }

  /**
   * Positional form: a one-bit presence set, then, when set, an i32 count and each event in order,
   * with no field ids, list header or stop marker.
   */
  private static class WordClickEventListTupleScheme extends TupleScheme<WordClickEventList> {
    private WordClickEventListTupleScheme() {
    }

    public void write(TProtocol prot, WordClickEventList struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol)prot;
      BitSet optionals = new BitSet();
      if (struct.isSetData()) {
        optionals.set(0);
      }

      // The bit is written even when unset, so the reader always consumes exactly this bitset
      // first.
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetData()) {
        oprot.writeI32(struct.data.size());
        Iterator iterator = struct.data.iterator();

        while(iterator.hasNext()) {
          WordClickEvent element = (WordClickEvent)iterator.next();
          element.write(oprot);
        }
      }

    }

    public void read(TProtocol prot, WordClickEventList struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol)prot;
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        // The element type is fixed to struct (12) here because this form sends only the count,
        // not a list header.
        TList list = new TList((byte)12, iprot.readI32());
        struct.data = new ArrayList(list.size);

        for(int i = 0; i < list.size; ++i) {
          WordClickEvent element = new WordClickEvent();
          element.read(iprot);
          struct.data.add(element);
        }

        struct.setDataIsSet(true);
      }

    }
  }

  private static class WordClickEventListStandardSchemeFactory implements SchemeFactory {
    private WordClickEventListStandardSchemeFactory() {
    }

    public WordClickEventList.WordClickEventListStandardScheme getScheme() {
      return new WordClickEventList.WordClickEventListStandardScheme();
    }
  }

  /**
   * Field-tagged form: reads fields until STOP, takes id 1 only when its type is a list and skips
   * everything else, so unknown or mistyped fields from other writers are ignored.
   */
  private static class WordClickEventListStandardScheme extends StandardScheme<WordClickEventList> {
    private WordClickEventListStandardScheme() {
    }

    public void read(TProtocol iprot, WordClickEventList struct) throws TException {
      iprot.readStructBegin();

      while(true) {
        TField schemeField = iprot.readFieldBegin();
        // Type 0 is Thrift's STOP marker, which ends the struct.
        if (schemeField.type == 0) {
          iprot.readStructEnd();
          struct.validate();
          return;
        }

        switch(schemeField.id) {
        case 1:
          // A field 1 of any other type falls into default and is skipped.
          if (schemeField.type == 15) {
            TList list = iprot.readListBegin();
            // Replaces any previous list, so if field 1 appears twice only the last occurrence is
            // kept.
            struct.data = new ArrayList(list.size);

            for(int i = 0; i < list.size; ++i) {
              WordClickEvent element = new WordClickEvent();
              element.read(iprot);
              struct.data.add(element);
            }

            iprot.readListEnd();
            struct.setDataIsSet(true);
            break;
          }
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
        }

        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot, WordClickEventList struct) throws TException {
      struct.validate();
      oprot.writeStructBegin(WordClickEventList.STRUCT_DESC);
      // An unset field is omitted entirely, and the reader then leaves data untouched.
      if (struct.data != null) {
        oprot.writeFieldBegin(WordClickEventList.DATA_FIELD_DESC);
        oprot.writeListBegin(new TList((byte)12, struct.data.size()));
        Iterator iterator = struct.data.iterator();

        while(iterator.hasNext()) {
          WordClickEvent element = (WordClickEvent)iterator.next();
          element.write(oprot);
        }

        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }

      // STOP is always written, even with no fields, so the reader's loop ends.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Field identifiers for the Thrift runtime; DATA's id 1 and name must match DATA_FIELD_DESC.
   */
  public static enum _Fields implements TFieldIdEnum {
    DATA((short)1, "data");

    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for unknown ids so readers can skip them; findByThriftIdOrThrow turns that null
     * into an exception.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
      case 1:
        return DATA;
      default:
        return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return fields;
      }
    }

    /**
     * Looks up by Thrift field name in the table the static block fills; an unknown name gives
     * null.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    static {
      // Runs after the constants exist, so every field's name is in byName before any lookup.
      Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

      while(iterator.hasNext()) {
        _Fields field = (_Fields)iterator.next();
        byName.put(field.getFieldName(), field);
      }

    }
  }
}
