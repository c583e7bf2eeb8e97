/*
 * Holds four integer values for one record and moves them through Thrift protocols. Each value has
 * a bit in a shared flag byte that records whether it was assigned. The setters, constructors,
 * clear, read and readTuple keep that flag in step with the value. read and write check the
 * protocol's scheme first and hand tuple protocols to readTuple and writeTuple, so both ends of a
 * tuple exchange must use this class's field order. Java serialization goes through the same read
 * and write using the compact protocol.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Study log of one phrase (dyword_log row), synced inside DYSynData.
 * <p>
 * Thrift struct in the 0.9 style: the standard encoding writes every set field with its id, the
 * tuple encoding a bit set of the set fields followed by their values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DYWordLog implements TBase<DYWordLog, DYWordLog._Fields>, java.io.Serializable, Cloneable, Comparable<DYWordLog> {
  // Struct name passed to writeStructBegin on the standard path.
  private static final TStruct STRUCT_DESC = new TStruct("DYWordLog");

  // Each descriptor pairs a field name with its wire id and type. read matches incoming ids 1 to 4
  // against the same numbers in its own switch, so an id change must be made there, here and in
  // _Fields together.
  private static final TField DYWORD_ID_FIELD_DESC = new TField("dyword_id", TType.I32, (short)1);
  private static final TField TIME_SET_FIELD_DESC = new TField("time_set", TType.I32, (short)2);
  private static final TField DEGREE_FM_FIELD_DESC = new TField("degree_fm", TType.I32, (short)3);
  private static final TField LAST_TEST_TIME_FIELD_DESC = new TField("last_test_time", TType.I32, (short)4);

  // Assigning these public fields directly does not touch the set flags. Only the setters,
  // constructors and read paths mark a field as set.
  public int dyword_id;
  public int time_set;
  public int degree_fm;
  public int last_test_time;

  // Bit positions inside __isset_bitfield, one per field, in field-id order.
  private static final int __DYWORD_ID_ISSET_ID = 0;
  private static final int __TIME_SET_ISSET_ID = 1;
  private static final int __DEGREE_FM_ISSET_ID = 2;
  private static final int __LAST_TEST_TIME_ISSET_ID = 3;
  // Holds the four set flags in its low bits. For example, after only setDyword_id and
  // setLast_test_time, bits 0 and 3 are on and the byte is 9. A fresh object starts at 0, so no
  // field counts as set.
  private byte __isset_bitfield = 0;

  // Maps between wire ids, field names and the constants used by the generic accessors
  // setFieldValue, getFieldValue and isSet.
  public enum _Fields implements TFieldIdEnum {
    DYWORD_ID((short)1, "dyword_id"),
    TIME_SET((short)2, "time_set"),
    DEGREE_FM((short)3, "degree_fm"),
    LAST_TEST_TIME((short)4, "last_test_time");

    /**
     * Filled once by the static block from every constant's name, so findByName returns null for
     * any name not declared here.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null rather than throwing for an unknown id; fieldForId passes that null straight
     * through.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return DYWORD_ID;
        case 2:
          return TIME_SET;
        case 3:
          return DEGREE_FM;
        case 4:
          return LAST_TEST_TIME;
        default:
          return null;
      }
    }

    /**
     * Variant for callers that treat an unknown id as an error.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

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

  // Read-only per-field metadata, with all four fields marked as plain i32 with default
  // requirement. The static block also registers it with FieldMetaData under this class so generic
  // Thrift code can look it up.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.DYWORD_ID, new FieldMetaData("dyword_id", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.TIME_SET, new FieldMetaData("time_set", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.DEGREE_FM, new FieldMetaData("degree_fm", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.LAST_TEST_TIME, new FieldMetaData("last_test_time", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(DYWordLog.class, metaDataMap);
  }

  public DYWordLog() {
  }

  // Marks all four fields set, so writeTuple sends every value.
  public DYWordLog(int dyword_id, int time_set, int degree_fm, int last_test_time) {
    this();
    this.dyword_id = dyword_id;
    setDyword_idIsSet(true);
    this.time_set = time_set;
    setTime_setIsSet(true);
    this.degree_fm = degree_fm;
    setDegree_fmIsSet(true);
    this.last_test_time = last_test_time;
    setLast_test_timeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DYWordLog(DYWordLog other) {
    // Copying the flag byte gives the copy the same set state as the source; the fields are
    // primitives, so this is a full copy.
    __isset_bitfield = other.__isset_bitfield;
    this.dyword_id = other.dyword_id;
    this.time_set = other.time_set;
    this.degree_fm = other.degree_fm;
    this.last_test_time = other.last_test_time;
  }

  public DYWordLog deepCopy() {
    return new DYWordLog(this);
  }

  @Override
  public void clear() {
    // Resets both the flag and the value to 0. The unset methods, by contrast, clear only the flag
    // and leave the old number in the field.
    setDyword_idIsSet(false);
    this.dyword_id = 0;
    setTime_setIsSet(false);
    this.time_set = 0;
    setDegree_fmIsSet(false);
    this.degree_fm = 0;
    setLast_test_timeIsSet(false);
    this.last_test_time = 0;
  }

  public int getDyword_id() {
    return this.dyword_id;
  }

  // Returns this so calls can be chained.
  public DYWordLog setDyword_id(int dyword_id) {
    this.dyword_id = dyword_id;
    setDyword_idIsSet(true);
    return this;
  }

  // Clears only the flag; getDyword_id still returns the old value afterwards.
  public void unsetDyword_id() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DYWORD_ID_ISSET_ID);
  }

  /** Returns true if field dyword_id has been assigned a value and false otherwise */
  public boolean isSetDyword_id() {
    return EncodingUtils.testBit(__isset_bitfield, __DYWORD_ID_ISSET_ID);
  }

  public void setDyword_idIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DYWORD_ID_ISSET_ID, value);
  }

  public int getTime_set() {
    return this.time_set;
  }

  public DYWordLog setTime_set(int time_set) {
    this.time_set = time_set;
    setTime_setIsSet(true);
    return this;
  }

  public void unsetTime_set() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIME_SET_ISSET_ID);
  }

  /** Returns true if field time_set has been assigned a value and false otherwise */
  public boolean isSetTime_set() {
    return EncodingUtils.testBit(__isset_bitfield, __TIME_SET_ISSET_ID);
  }

  public void setTime_setIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIME_SET_ISSET_ID, value);
  }

  public int getDegree_fm() {
    return this.degree_fm;
  }

  public DYWordLog setDegree_fm(int degree_fm) {
    this.degree_fm = degree_fm;
    setDegree_fmIsSet(true);
    return this;
  }

  public void unsetDegree_fm() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DEGREE_FM_ISSET_ID);
  }

  /** Returns true if field degree_fm has been assigned a value and false otherwise */
  public boolean isSetDegree_fm() {
    return EncodingUtils.testBit(__isset_bitfield, __DEGREE_FM_ISSET_ID);
  }

  public void setDegree_fmIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DEGREE_FM_ISSET_ID, value);
  }

  public int getLast_test_time() {
    return this.last_test_time;
  }

  public DYWordLog setLast_test_time(int last_test_time) {
    this.last_test_time = last_test_time;
    setLast_test_timeIsSet(true);
    return this;
  }

  public void unsetLast_test_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID);
  }

  /** Returns true if field last_test_time has been assigned a value and false otherwise */
  public boolean isSetLast_test_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID);
  }

  public void setLast_test_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID, value);
  }

  // A null value unsets the field; any other value is cast to Integer and unboxed, so a
  // non-Integer argument throws ClassCastException. A null field throws NullPointerException from
  // the switch.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case DYWORD_ID:
        if (value == null) {
          unsetDyword_id();
        } else {
          setDyword_id((Integer)value);
        }
        break;
      case TIME_SET:
        if (value == null) {
          unsetTime_set();
        } else {
          setTime_set((Integer)value);
        }
        break;
      case DEGREE_FM:
        if (value == null) {
          unsetDegree_fm();
        } else {
          setDegree_fm((Integer)value);
        }
        break;
      case LAST_TEST_TIME:
        if (value == null) {
          unsetLast_test_time();
        } else {
          setLast_test_time((Integer)value);
        }
        break;
    }
  }

  // Returns the boxed stored value whether or not the field is set. An unset field yields whatever
  // number it last held, 0 if it was never assigned.
  public Object getFieldValue(_Fields field) {
    switch (field) {
      case DYWORD_ID:
        return getDyword_id();
      case TIME_SET:
        return getTime_set();
      case DEGREE_FM:
        return getDegree_fm();
      case LAST_TEST_TIME:
        return getLast_test_time();
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case DYWORD_ID:
        return isSetDyword_id();
      case TIME_SET:
        return isSetTime_set();
      case DEGREE_FM:
        return isSetDegree_fm();
      case LAST_TEST_TIME:
        return isSetLast_test_time();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) return false;
    if (that instanceof DYWordLog) return this.equals((DYWordLog) that);
    return false;
  }

  // Compares only the four numbers, not the set flags, so an unset field holding 0 equals a set
  // field holding 0.
  public boolean equals(DYWordLog that) {
    if (that == null) return false;
    if (this.dyword_id != that.dyword_id) return false;
    if (this.time_set != that.time_set) return false;
    if (this.degree_fm != that.degree_fm) return false;
    if (this.last_test_time != that.last_test_time) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes a list of the four boxed values, matching equals in looking at values only.
    List<Object> list = new ArrayList<Object>();
    list.add(dyword_id);
    list.add(time_set);
    list.add(degree_fm);
    list.add(last_test_time);
    return list.hashCode();
  }

  @Override
  public int compareTo(DYWordLog other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    lastComparison = Boolean.valueOf(isSetDyword_id()).compareTo(other.isSetDyword_id());
    if (lastComparison != 0) return lastComparison;
    if (isSetDyword_id()) {
      lastComparison = TBaseHelper.compareTo(this.dyword_id, other.dyword_id);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetTime_set()).compareTo(other.isSetTime_set());
    if (lastComparison != 0) return lastComparison;
    if (isSetTime_set()) {
      lastComparison = TBaseHelper.compareTo(this.time_set, other.time_set);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetDegree_fm()).compareTo(other.isSetDegree_fm());
    if (lastComparison != 0) return lastComparison;
    if (isSetDegree_fm()) {
      lastComparison = TBaseHelper.compareTo(this.degree_fm, other.degree_fm);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetLast_test_time()).compareTo(other.isSetLast_test_time());
    if (lastComparison != 0) return lastComparison;
    if (isSetLast_test_time()) {
      lastComparison = TBaseHelper.compareTo(this.last_test_time, other.last_test_time);
      if (lastComparison != 0) return lastComparison;
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // The standard path reads fields until the STOP marker, in whatever order they arrive. Fields
  // absent from the input keep their previous value and flag, because nothing is cleared first.
  public void read(TProtocol iprot) throws TException {
    if (TupleScheme.class.equals(iprot.getScheme())) {
      readTuple((TTupleProtocol) iprot);
      return;
    }
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        break;
      }
      switch (schemeField.id) {
        case 1:
          // A known id with an unexpected type is skipped rather than failing, as are unknown ids
          // in the default branch, so input carrying extra fields still reads.
          if (schemeField.type == TType.I32) {
            this.dyword_id = iprot.readI32();
            setDyword_idIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.I32) {
            this.time_set = iprot.readI32();
            setTime_setIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == TType.I32) {
            this.degree_fm = iprot.readI32();
            setDegree_fmIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == TType.I32) {
            this.last_test_time = iprot.readI32();
            setLast_test_timeIsSet(true);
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
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    if (TupleScheme.class.equals(oprot.getScheme())) {
      writeTuple((TTupleProtocol) oprot);
      return;
    }
    // Writes all four fields regardless of their set flags, so an unset field goes out as its
    // stored value and the reader will mark it set.
    validate();
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(DYWORD_ID_FIELD_DESC);
    oprot.writeI32(this.dyword_id);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(TIME_SET_FIELD_DESC);
    oprot.writeI32(this.time_set);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(DEGREE_FM_FIELD_DESC);
    oprot.writeI32(this.degree_fm);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(LAST_TEST_TIME_FIELD_DESC);
    oprot.writeI32(this.last_test_time);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  // Tuple layout: a 4-bit set whose bit i means field i+1 follows, then the set values in id
  // order. For example, with only dyword_id and degree_fm set, bits 0 and 2 are sent, followed by
  // two i32 values.
  private void writeTuple(TTupleProtocol oprot) throws TException {
    BitSet optionals = new BitSet();
    if (isSetDyword_id()) {
      optionals.set(0);
    }
    if (isSetTime_set()) {
      optionals.set(1);
    }
    if (isSetDegree_fm()) {
      optionals.set(2);
    }
    if (isSetLast_test_time()) {
      optionals.set(3);
    }
    oprot.writeBitSet(optionals, 4);
    if (isSetDyword_id()) {
      oprot.writeI32(this.dyword_id);
    }
    if (isSetTime_set()) {
      oprot.writeI32(this.time_set);
    }
    if (isSetDegree_fm()) {
      oprot.writeI32(this.degree_fm);
    }
    if (isSetLast_test_time()) {
      oprot.writeI32(this.last_test_time);
    }
  }

  // Must mirror writeTuple exactly, because the tuple encoding carries no field ids; values are
  // consumed in bit order.
  private void readTuple(TTupleProtocol iprot) throws TException {
    BitSet incoming = iprot.readBitSet(4);
    if (incoming.get(0)) {
      this.dyword_id = iprot.readI32();
      setDyword_idIsSet(true);
    }
    if (incoming.get(1)) {
      this.time_set = iprot.readI32();
      setTime_setIsSet(true);
    }
    if (incoming.get(2)) {
      this.degree_fm = iprot.readI32();
      setDegree_fmIsSet(true);
    }
    if (incoming.get(3)) {
      this.last_test_time = iprot.readI32();
      setLast_test_timeIsSet(true);
    }
  }

  // Prints all four stored values whether or not they are set.
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("DYWordLog(");
    sb.append("dyword_id:").append(this.dyword_id);
    sb.append(", time_set:").append(this.time_set);
    sb.append(", degree_fm:").append(this.degree_fm);
    sb.append(", last_test_time:").append(this.last_test_time);
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

  // Java serialization writes the compact Thrift encoding into the object stream. TException is
  // wrapped as IOException because that is the checked type writeObject may throw.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Deserialization runs no constructor of this class, so the flag byte starts at 0 and read marks
  // only the fields present in the stream.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }
}
