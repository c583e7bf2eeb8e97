/*
 * Carries one phrase book's id and status through Thrift. Each of the two int fields is paired
 * with a bit in __isset_bitfield that records whether it was assigned. Setters and the
 * two-argument constructor set the bit, clear and the unset methods drop it, and read sets it for
 * each field found. write picks the standard or tuple path from the protocol's scheme, and Java
 * serialization goes through the compact protocol.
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
 * State of one phrase book (dybook row), synced inside DYSynData.
 * <p>
 * Thrift struct in the 0.9 style: the standard encoding writes every set field with its id, the
 * tuple encoding a bit set of the set fields followed by their values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DYBookLog implements TBase<DYBookLog, DYBookLog._Fields>, java.io.Serializable, Cloneable, Comparable<DYBookLog> {
  private static final TStruct STRUCT_DESC = new TStruct("DYBookLog");

  // read matches incoming fields on these ids, 1 and 2, not on the names, so the ids must stay as
  // they are for peers to agree.
  private static final TField DYBOOK_ID_FIELD_DESC = new TField("dybook_id", TType.I32, (short)1);
  private static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)2);

  // Public and primitive: assigning them directly changes the value but not its isset bit, which
  // tuple writing and compareTo consult.
  public int dybook_id;
  public int status;

  // Bit positions in __isset_bitfield: bit 0 for dybook_id and bit 1 for status.
  private static final int __DYBOOK_ID_ISSET_ID = 0;
  private static final int __STATUS_ISSET_ID = 1;
  private byte __isset_bitfield = 0;

  public enum _Fields implements TFieldIdEnum {
    DYBOOK_ID((short)1, "dybook_id"),
    STATUS((short)2, "status");

    /**
     * Filled once by the static block from every constant, which is what makes findByName work.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Unknown ids give null, which read turns into a skip; findByThriftIdOrThrow turns it into an
     * IllegalArgumentException.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return DYBOOK_ID;
        case 2:
          return STATUS;
        default:
          return null;
      }
    }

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

  // Both fields are DEFAULT, not required, which is why validate checks nothing. The map is
  // registered with FieldMetaData when the class loads.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.DYBOOK_ID, new FieldMetaData("dybook_id", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.STATUS, new FieldMetaData("status", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(DYBookLog.class, metaDataMap);
  }

  // Leaves both fields 0 and unset.
  public DYBookLog() {
  }

  public DYBookLog(int dybook_id, int status) {
    this();
    this.dybook_id = dybook_id;
    setDybook_idIsSet(true);
    this.status = status;
    setStatusIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DYBookLog(DYBookLog other) {
    // The bit field is copied as well, so the copy reports the same fields as set. With only
    // primitives, nothing is shared with other.
    __isset_bitfield = other.__isset_bitfield;
    this.dybook_id = other.dybook_id;
    this.status = other.status;
  }

  public DYBookLog deepCopy() {
    return new DYBookLog(this);
  }

  @Override
  public void clear() {
    setDybook_idIsSet(false);
    this.dybook_id = 0;
    setStatusIsSet(false);
    this.status = 0;
  }

  public int getDybook_id() {
    return this.dybook_id;
  }

  public DYBookLog setDybook_id(int dybook_id) {
    this.dybook_id = dybook_id;
    setDybook_idIsSet(true);
    return this;
  }

  public void unsetDybook_id() {
    // Only the bit is cleared; the value stays, and getDybook_id still returns it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID);
  }

  /** Returns true if field dybook_id has been assigned a value and false otherwise */
  public boolean isSetDybook_id() {
    return EncodingUtils.testBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID);
  }

  public void setDybook_idIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID, value);
  }

  public int getStatus() {
    return this.status;
  }

  public DYBookLog setStatus(int status) {
    this.status = status;
    setStatusIsSet(true);
    return this;
  }

  public void unsetStatus() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __STATUS_ISSET_ID);
  }

  /** Returns true if field status has been assigned a value and false otherwise */
  public boolean isSetStatus() {
    return EncodingUtils.testBit(__isset_bitfield, __STATUS_ISSET_ID);
  }

  public void setStatusIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __STATUS_ISSET_ID, value);
  }

  // A null value unsets the field. A non-Integer value fails the cast with ClassCastException.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case DYBOOK_ID:
        if (value == null) {
          unsetDybook_id();
        } else {
          setDybook_id((Integer)value);
        }
        break;
      case STATUS:
        if (value == null) {
          unsetStatus();
        } else {
          setStatus((Integer)value);
        }
        break;
    }
  }

  // Returns the boxed value even when the field is unset, so an unset field reads as 0.
  public Object getFieldValue(_Fields field) {
    switch (field) {
      case DYBOOK_ID:
        return getDybook_id();
      case STATUS:
        return getStatus();
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case DYBOOK_ID:
        return isSetDybook_id();
      case STATUS:
        return isSetStatus();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) return false;
    if (that instanceof DYBookLog) return this.equals((DYBookLog) that);
    return false;
  }

  // Compares values only, not isset bits, so a fresh object equals one with both fields set to 0.
  public boolean equals(DYBookLog that) {
    if (that == null) return false;
    if (this.dybook_id != that.dybook_id) return false;
    if (this.status != that.status) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same two values that equals compares, so equal objects hash alike.
    List<Object> list = new ArrayList<Object>();
    list.add(dybook_id);
    list.add(status);
    return list.hashCode();
  }

  @Override
  public int compareTo(DYBookLog other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // Boolean false sorts before true, so an object with dybook_id unset orders before one with it
    // set, whatever the values.
    lastComparison = Boolean.valueOf(isSetDybook_id()).compareTo(other.isSetDybook_id());
    if (lastComparison != 0) return lastComparison;
    if (isSetDybook_id()) {
      lastComparison = TBaseHelper.compareTo(this.dybook_id, other.dybook_id);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetStatus()).compareTo(other.isSetStatus());
    if (lastComparison != 0) return lastComparison;
    if (isSetStatus()) {
      lastComparison = TBaseHelper.compareTo(this.status, other.status);
      if (lastComparison != 0) return lastComparison;
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The tuple path returns early and, unlike this path, calls no validate.
    if (TupleScheme.class.equals(iprot.getScheme())) {
      readTuple((TTupleProtocol) iprot);
      return;
    }
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // TType.STOP marks the end of the struct's fields.
      if (schemeField.type == TType.STOP) {
        break;
      }
      switch (schemeField.id) {
        case 1:
          // A field sent with a type other than I32 is skipped and stays unset, rather than being
          // misread.
          if (schemeField.type == TType.I32) {
            this.dybook_id = iprot.readI32();
            setDybook_idIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.I32) {
            this.status = iprot.readI32();
            setStatusIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, so fields from a wider schema are dropped without
          // error.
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
    // The standard encoding writes both fields whatever their isset bits, so an unset field goes
    // out as 0 and comes back set.
    validate();
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(DYBOOK_ID_FIELD_DESC);
    oprot.writeI32(this.dybook_id);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(STATUS_FIELD_DESC);
    oprot.writeI32(this.status);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  private void writeTuple(TTupleProtocol oprot) throws TException {
    // Only set fields are written. With only status set, the bitset is {1} and a single i32
    // follows.
    BitSet optionals = new BitSet();
    if (isSetDybook_id()) {
      optionals.set(0);
    }
    if (isSetStatus()) {
      optionals.set(1);
    }
    // Two bits, one per field, in the same order readTuple expects.
    oprot.writeBitSet(optionals, 2);
    if (isSetDybook_id()) {
      oprot.writeI32(this.dybook_id);
    }
    if (isSetStatus()) {
      oprot.writeI32(this.status);
    }
  }

  private void readTuple(TTupleProtocol iprot) throws TException {
    // The bit count and the order of reads must match writeTuple. A field whose bit is absent
    // keeps its value and its bit.
    BitSet incoming = iprot.readBitSet(2);
    if (incoming.get(0)) {
      this.dybook_id = iprot.readI32();
      setDybook_idIsSet(true);
    }
    if (incoming.get(1)) {
      this.status = iprot.readI32();
      setStatusIsSet(true);
    }
  }

  @Override
  public String toString() {
    // Prints the values even when unset, so an unset field shows as 0.
    StringBuilder sb = new StringBuilder("DYBookLog(");
    sb.append("dybook_id:").append(this.dybook_id);
    sb.append(", status:").append(this.status);
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization delegates to the compact protocol. A TException is rethrown as
      // IOException, as writeObject must declare.
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // No constructor of this class runs during deserialization, so all bits start clear and only
      // fields found in the stream end up set.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }
}
