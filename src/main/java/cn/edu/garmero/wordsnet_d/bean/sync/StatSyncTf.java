/*
 * Wraps one list of StatDailyDataTf records and moves it through Thrift protocols. The list
 * reference itself serves as the set flag: null means unset, so there is no flag byte, and setting
 * or clearing the field just assigns the reference. read and write pick the standard or tuple path
 * by the protocol's scheme. On either path, each element reads or writes itself on the same
 * protocol in list order. Java serialization goes through the same read and write using the
 * compact protocol.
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
 * Statistics returned by the stat upload: one StatDailyDataTf per day.
 * <p>
 * Thrift struct in the 0.9 style: the standard encoding writes every set field with its id, the
 * tuple encoding a bit set of the set fields followed by their values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StatSyncTf implements TBase<StatSyncTf, StatSyncTf._Fields>, java.io.Serializable, Cloneable, Comparable<StatSyncTf> {
  private static final TStruct STRUCT_DESC = new TStruct("StatSyncTf");

  private static final TField DAILY_DATA_FIELD_DESC = new TField("dailyData", TType.LIST, (short)1);

  // Null means unset. An empty list counts as set and is written with size 0.
  public List<StatDailyDataTf> dailyData;


  public enum _Fields implements TFieldIdEnum {
    DAILY_DATA((short)1, "dailyData");

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Only id 1 is known; any other id gives null.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return DAILY_DATA;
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

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Describes the field as a list of StatDailyDataTf structs and registers that metadata under
    // this class for generic Thrift lookups.
    tmpMap.put(_Fields.DAILY_DATA, new FieldMetaData("dailyData", org.apache.thrift.TFieldRequirementType.DEFAULT, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, StatDailyDataTf.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(StatSyncTf.class, metaDataMap);
  }

  public StatSyncTf() {
  }

  // Stores the given list reference without copying, so later changes to that list show through
  // this object.
  public StatSyncTf(List<StatDailyDataTf> dailyData) {
    this();
    this.dailyData = dailyData;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public StatSyncTf(StatSyncTf other) {
    // Builds a new list and copies each element with StatDailyDataTf's copy constructor, so the
    // copy shares neither the list nor its elements with the source. A null source list leaves
    // this one null.
    if (other.isSetDailyData()) {
      List<StatDailyDataTf> copy = new ArrayList<StatDailyDataTf>(other.dailyData.size());
      for (StatDailyDataTf element : other.dailyData) {
        copy.add(new StatDailyDataTf(element));
      }
      this.dailyData = copy;
    }
  }

  public StatSyncTf deepCopy() {
    return new StatSyncTf(this);
  }

  @Override
  public void clear() {
    this.dailyData = null;
  }

  // Returns the live list, not a copy.
  public List<StatDailyDataTf> getDailyData() {
    return this.dailyData;
  }

  public StatSyncTf setDailyData(List<StatDailyDataTf> dailyData) {
    this.dailyData = dailyData;
    return this;
  }

  public void unsetDailyData() {
    this.dailyData = null;
  }

  /** Returns true if field dailyData has been assigned a value and false otherwise */
  public boolean isSetDailyData() {
    return this.dailyData != null;
  }

  // Passing true does nothing, since only a non-null list can mark the field set; passing false
  // drops the list.
  public void setDailyDataIsSet(boolean value) {
    if (!value) {
      this.dailyData = null;
    }
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case DAILY_DATA:
        if (value == null) {
          unsetDailyData();
        } else {
          // The cast is unchecked. A non-List value throws ClassCastException, but a list holding
          // other element types is accepted until one of its elements is used as a
          // StatDailyDataTf.
          setDailyData((List<StatDailyDataTf>)value);
        }
        break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
      case DAILY_DATA:
        return getDailyData();
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case DAILY_DATA:
        return isSetDailyData();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) return false;
    if (that instanceof StatSyncTf) return this.equals((StatSyncTf) that);
    return false;
  }

  // Two unset objects count as equal; otherwise the lists are compared with List.equals, element
  // by element.
  public boolean equals(StatSyncTf that) {
    if (that == null) return false;
    if (this.isSetDailyData() != that.isSetDailyData()) return false;
    if (this.isSetDailyData() && !this.dailyData.equals(that.dailyData)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    List<Object> list = new ArrayList<Object>();
    // A null list is added as a null element, which the list hashes as 0, so all unset objects
    // hash alike.
    list.add(dailyData);
    return list.hashCode();
  }

  @Override
  public int compareTo(StatSyncTf other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    lastComparison = Boolean.valueOf(isSetDailyData()).compareTo(other.isSetDailyData());
    if (lastComparison != 0) return lastComparison;
    // The lists are compared only when both are set; an unset list sorts before a set one.
    if (isSetDailyData()) {
      lastComparison = TBaseHelper.compareTo(this.dailyData, other.dailyData);
      if (lastComparison != 0) return lastComparison;
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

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
          if (schemeField.type == TType.LIST) {
            TList list = iprot.readListBegin();
            // The count in the list header sizes the new list and bounds the loop. Any earlier
            // list is replaced, not appended to.
            this.dailyData = new ArrayList<StatDailyDataTf>(list.size);
            for (int i = 0; i < list.size; ++i) {
              StatDailyDataTf element = new StatDailyDataTf();
              element.read(iprot);
              this.dailyData.add(element);
            }
            iprot.readListEnd();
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
    validate();
    oprot.writeStructBegin(STRUCT_DESC);
    // Omits the field entirely when the list is null, so a reader leaves its own value untouched.
    if (this.dailyData != null) {
      oprot.writeFieldBegin(DAILY_DATA_FIELD_DESC);
      // The header records the struct element type and the element count before the elements
      // follow.
      oprot.writeListBegin(new TList(TType.STRUCT, this.dailyData.size()));
      for (StatDailyDataTf element : this.dailyData) {
        element.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  // Tuple layout: one bit for the list, then, if it is set, its size as an i32 followed by each
  // element in order. No element type is written, so readTuple must already know it.
  private void writeTuple(TTupleProtocol oprot) throws TException {
    BitSet optionals = new BitSet();
    if (isSetDailyData()) {
      optionals.set(0);
    }
    oprot.writeBitSet(optionals, 1);
    if (isSetDailyData()) {
      oprot.writeI32(this.dailyData.size());
      for (StatDailyDataTf element : this.dailyData) {
        element.write(oprot);
      }
    }
  }

  private void readTuple(TTupleProtocol iprot) throws TException {
    BitSet incoming = iprot.readBitSet(1);
    if (incoming.get(0)) {
      // The size comes straight from the stream and sizes the list before any element is read;
      // readBitSet(1) must match the width writeTuple used.
      int size = iprot.readI32();
      this.dailyData = new ArrayList<StatDailyDataTf>(size);
      for (int i = 0; i < size; ++i) {
        StatDailyDataTf element = new StatDailyDataTf();
        element.read(iprot);
        this.dailyData.add(element);
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("StatSyncTf(");
    sb.append("dailyData:").append(this.dailyData);
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

  // Java serialization uses the compact Thrift encoding through the standard path. TException is
  // wrapped as IOException because that is the checked type allowed here.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }
}
