/*
 * Holds a record of four numeric fields (dybook_id, planStartDate, dywordEveryDayNum, lastSynTime)
 * and two lists of DYWordLog and DYBookLog records, and converts it to and from Apache Thrift
 * protocols. The four primitives record whether they were assigned in one shared bit field, while
 * each list counts as assigned whenever it is non-null. The setters, unset methods, equality,
 * ordering and both wire schemes all read that state. read and write pick a scheme by the
 * protocol's scheme class: the standard scheme tags every field with its id and type, and the
 * tuple scheme sends a six-bit presence mask followed by only the present values. Java
 * serialization goes through the same read and write over a compact protocol.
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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Implements TBase so Thrift protocols can drive reading and writing, and Comparable so instances
 * order field by field in id order.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public class DYSynData implements org.apache.thrift.TBase<DYSynData, DYSynData._Fields>, java.io.Serializable, Cloneable, Comparable<DYSynData> {
  // Struct name written by the standard scheme's writeStructBegin; protocols that omit names on
  // the wire ignore it.
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("DYSynData");

  // Each descriptor pairs a field name with its wire type and numeric id; the standard scheme
  // writes these, and read matches incoming fields by the same ids 1 to 6.
  private static final org.apache.thrift.protocol.TField DYBOOK_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("dybook_id", org.apache.thrift.protocol.TType.I32, (short)1);
  private static final org.apache.thrift.protocol.TField PLAN_START_DATE_FIELD_DESC = new org.apache.thrift.protocol.TField("planStartDate", org.apache.thrift.protocol.TType.I32, (short)2);
  private static final org.apache.thrift.protocol.TField DYWORD_EVERY_DAY_NUM_FIELD_DESC = new org.apache.thrift.protocol.TField("dywordEveryDayNum", org.apache.thrift.protocol.TType.I32, (short)3);
  private static final org.apache.thrift.protocol.TField LAST_SYN_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("lastSynTime", org.apache.thrift.protocol.TType.I64, (short)4);
  private static final org.apache.thrift.protocol.TField DYWORD_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("dywordData", org.apache.thrift.protocol.TType.LIST, (short)5);
  private static final org.apache.thrift.protocol.TField DYBOOK_DATA_FIELD_DESC = new org.apache.thrift.protocol.TField("dybookData", org.apache.thrift.protocol.TType.LIST, (short)6);

  // Maps a protocol's scheme class to the factory that serves it; read and write look up this map,
  // so a protocol whose scheme class is neither StandardScheme nor TupleScheme finds no entry
  // here.
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new DYSynDataStandardSchemeFactory());
    schemes.put(TupleScheme.class, new DYSynDataTupleSchemeFactory());
  }

  // The four primitives can hold a value while their assigned bit is clear, so a value read from
  // the field alone does not tell whether it was assigned.
  public int dybook_id;
  public int planStartDate;
  public int dywordEveryDayNum;
  public long lastSynTime;
  // For both lists, null means unassigned; there is no separate bit for them.
  public List<DYWordLog> dywordData;
  public List<DYBookLog> dybookData;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    DYBOOK_ID((short)1, "dybook_id"),
    PLAN_START_DATE((short)2, "planStartDate"),
    DYWORD_EVERY_DAY_NUM((short)3, "dywordEveryDayNum"),
    LAST_SYN_TIME((short)4, "lastSynTime"),
    DYWORD_DATA((short)5, "dywordData"),
    DYBOOK_DATA((short)6, "dybookData");

    /**
     * Filled once in the static block below from each constant's field name, so findByName answers
     * from a map lookup rather than a scan.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf walks the constants in declaration order; the names are distinct, so no
      // entry overwrites another.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // DYBOOK_ID
          return DYBOOK_ID;
        case 2: // PLAN_START_DATE
          return PLAN_START_DATE;
        case 3: // DYWORD_EVERY_DAY_NUM
          return DYWORD_EVERY_DAY_NUM;
        case 4: // LAST_SYN_TIME
          return LAST_SYN_TIME;
        case 5: // DYWORD_DATA
          return DYWORD_DATA;
        case 6: // DYBOOK_DATA
          return DYBOOK_DATA;
        // Unknown ids yield null here; the read schemes never call this and instead skip unknown
        // ids themselves.
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Turns the null from findByThriftId into an exception naming the id, e.g. id 7 gives "Field
      // 7 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Matches the exact wire names such as "dybook_id" or "lastSynTime", not the constant names;
      // any other string gives null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    /**
     * Stores the id and name used by findByThriftId, the byName map and getFieldName.
     */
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

  // isset id assignments
  private static final int __DYBOOK_ID_ISSET_ID = 0;
  private static final int __PLANSTARTDATE_ISSET_ID = 1;
  private static final int __DYWORDEVERYDAYNUM_ISSET_ID = 2;
  private static final int __LASTSYNTIME_ISSET_ID = 3;
  // Bits 0 to 3 of this byte are the assigned flags for dybook_id, planStartDate,
  // dywordEveryDayNum and lastSynTime, using the index constants above; the upper four bits are
  // unused.
  private byte __isset_bitfield = 0;
  // Describes every field's name, requirement and value type for reflective Thrift tooling; all
  // six are DEFAULT, so none is required on read.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps entries in _Fields declaration order before the map is wrapped as
    // unmodifiable.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.DYBOOK_ID, new FieldMetaData("dybook_id", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.PLAN_START_DATE, new FieldMetaData("planStartDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DYWORD_EVERY_DAY_NUM, new FieldMetaData("dywordEveryDayNum", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.LAST_SYN_TIME, new FieldMetaData("lastSynTime", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    // The list entries record the element struct class, so tooling can descend into DYWordLog and
    // DYBookLog metadata.
    tmpMap.put(_Fields.DYWORD_DATA, new FieldMetaData("dywordData", TFieldRequirementType.DEFAULT, 
        new ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DYWordLog.class))));
    tmpMap.put(_Fields.DYBOOK_DATA, new FieldMetaData("dybookData", TFieldRequirementType.DEFAULT, 
        new ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DYBookLog.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this map in Thrift's global struct metadata registry under this class.
    FieldMetaData.addStructMetaDataMap(DYSynData.class, metaDataMap);
  }

  // Starts dybook_id at -1 but leaves its assigned bit clear, so isSetDybook_id returns false
  // until a setter or read assigns it.
  public DYSynData() {
    this.dybook_id = -1;

  }

  // Marks all four primitives assigned even when a passed value is zero, so both write schemes
  // send them.
  public DYSynData(
    int dybook_id,
    int planStartDate,
    int dywordEveryDayNum,
    long lastSynTime,
    List<DYWordLog> dywordData,
    List<DYBookLog> dybookData)
  {
    this();
    this.dybook_id = dybook_id;
    setDybook_idIsSet(true);
    this.planStartDate = planStartDate;
    setPlanStartDateIsSet(true);
    this.dywordEveryDayNum = dywordEveryDayNum;
    setDywordEveryDayNumIsSet(true);
    this.lastSynTime = lastSynTime;
    setLastSynTimeIsSet(true);
    // The lists are stored as the given references, not copied, so later changes by the caller
    // show through this object.
    this.dywordData = dywordData;
    this.dybookData = dybookData;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DYSynData(DYSynData other) {
    // Copying the whole byte carries over all four assigned flags at once, before the values
    // themselves.
    __isset_bitfield = other.__isset_bitfield;
    this.dybook_id = other.dybook_id;
    this.planStartDate = other.planStartDate;
    this.dywordEveryDayNum = other.dywordEveryDayNum;
    this.lastSynTime = other.lastSynTime;
    // Each list is rebuilt with a new element made by that element type's copy constructor, so the
    // copy does not share the list object; a null list stays null.
    if (other.isSetDywordData()) {
      List<DYWordLog> __this__dywordData = new ArrayList<DYWordLog>(other.dywordData.size());
      for (DYWordLog other_element : other.dywordData) {
        __this__dywordData.add(new DYWordLog(other_element));
      }
      this.dywordData = __this__dywordData;
    }
    if (other.isSetDybookData()) {
      List<DYBookLog> __this__dybookData = new ArrayList<DYBookLog>(other.dybookData.size());
      for (DYBookLog other_element : other.dybookData) {
        __this__dybookData.add(new DYBookLog(other_element));
      }
      this.dybookData = __this__dybookData;
    }
  }

  // Delegates to the copy constructor, so the result has the same assigned flags and rebuilt
  // lists.
  public DYSynData deepCopy() {
    return new DYSynData(this);
  }

  @Override
  public void clear() {
    // dybook_id returns to -1, the same starting value the no-argument constructor gives.
    this.dybook_id = -1;

    // The other three primitives get both their flag cleared and their value zeroed, and both
    // lists become null, i.e. unassigned.
    setPlanStartDateIsSet(false);
    this.planStartDate = 0;
    setDywordEveryDayNumIsSet(false);
    this.dywordEveryDayNum = 0;
    setLastSynTimeIsSet(false);
    this.lastSynTime = 0;
    this.dywordData = null;
    this.dybookData = null;
  }

  public int getDybook_id() {
    return this.dybook_id;
  }

  // Returns this so calls can be chained, e.g. new
  // DYSynData().setDybook_id(3).setPlanStartDate(5).
  public DYSynData setDybook_id(int dybook_id) {
    this.dybook_id = dybook_id;
    setDybook_idIsSet(true);
    return this;
  }

  public void unsetDybook_id() {
    // Clears only the flag; dybook_id keeps its current value, which equals, hashCode and toString
    // still use.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID);
  }

  /** Returns true if field dybook_id is set (has been assigned a value) and false otherwise */
  public boolean isSetDybook_id() {
    return EncodingUtils.testBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID);
  }

  public void setDybook_idIsSet(boolean value) {
    // Writes one bit and leaves the other three flags in the byte untouched.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DYBOOK_ID_ISSET_ID, value);
  }

  public int getPlanStartDate() {
    return this.planStartDate;
  }

  public DYSynData setPlanStartDate(int planStartDate) {
    this.planStartDate = planStartDate;
    setPlanStartDateIsSet(true);
    return this;
  }

  public void unsetPlanStartDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PLANSTARTDATE_ISSET_ID);
  }

  /** Returns true if field planStartDate is set (has been assigned a value) and false otherwise */
  public boolean isSetPlanStartDate() {
    return EncodingUtils.testBit(__isset_bitfield, __PLANSTARTDATE_ISSET_ID);
  }

  public void setPlanStartDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PLANSTARTDATE_ISSET_ID, value);
  }

  public int getDywordEveryDayNum() {
    return this.dywordEveryDayNum;
  }

  public DYSynData setDywordEveryDayNum(int dywordEveryDayNum) {
    this.dywordEveryDayNum = dywordEveryDayNum;
    setDywordEveryDayNumIsSet(true);
    return this;
  }

  public void unsetDywordEveryDayNum() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DYWORDEVERYDAYNUM_ISSET_ID);
  }

  /** Returns true if field dywordEveryDayNum is set (has been assigned a value) and false otherwise */
  public boolean isSetDywordEveryDayNum() {
    return EncodingUtils.testBit(__isset_bitfield, __DYWORDEVERYDAYNUM_ISSET_ID);
  }

  public void setDywordEveryDayNumIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DYWORDEVERYDAYNUM_ISSET_ID, value);
  }

  public long getLastSynTime() {
    return this.lastSynTime;
  }

  public DYSynData setLastSynTime(long lastSynTime) {
    this.lastSynTime = lastSynTime;
    setLastSynTimeIsSet(true);
    return this;
  }

  public void unsetLastSynTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LASTSYNTIME_ISSET_ID);
  }

  /** Returns true if field lastSynTime is set (has been assigned a value) and false otherwise */
  public boolean isSetLastSynTime() {
    return EncodingUtils.testBit(__isset_bitfield, __LASTSYNTIME_ISSET_ID);
  }

  public void setLastSynTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LASTSYNTIME_ISSET_ID, value);
  }

  // Reports 0 for a null list, so callers cannot tell an empty list from an unassigned one by
  // size.
  public int getDywordDataSize() {
    return (this.dywordData == null) ? 0 : this.dywordData.size();
  }

  // Returns null, not an empty iterator, when the list is unassigned, so callers must check before
  // iterating.
  public java.util.Iterator<DYWordLog> getDywordDataIterator() {
    return (this.dywordData == null) ? null : this.dywordData.iterator();
  }

  // Creates the list on first add, which also makes isSetDywordData return true.
  public void addToDywordData(DYWordLog elem) {
    if (this.dywordData == null) {
      this.dywordData = new ArrayList<DYWordLog>();
    }
    this.dywordData.add(elem);
  }

  public List<DYWordLog> getDywordData() {
    return this.dywordData;
  }

  // Passing null here has the same effect as unsetDywordData.
  public DYSynData setDywordData(List<DYWordLog> dywordData) {
    this.dywordData = dywordData;
    return this;
  }

  public void unsetDywordData() {
    this.dywordData = null;
  }

  /** Returns true if field dywordData is set (has been assigned a value) and false otherwise */
  public boolean isSetDywordData() {
    return this.dywordData != null;
  }

  // Only false has an effect; true cannot mark a null list as assigned, since assignment is
  // defined by non-null.
  public void setDywordDataIsSet(boolean value) {
    if (!value) {
      this.dywordData = null;
    }
  }

  public int getDybookDataSize() {
    return (this.dybookData == null) ? 0 : this.dybookData.size();
  }

  public java.util.Iterator<DYBookLog> getDybookDataIterator() {
    return (this.dybookData == null) ? null : this.dybookData.iterator();
  }

  public void addToDybookData(DYBookLog elem) {
    if (this.dybookData == null) {
      this.dybookData = new ArrayList<DYBookLog>();
    }
    this.dybookData.add(elem);
  }

  public List<DYBookLog> getDybookData() {
    return this.dybookData;
  }

  public DYSynData setDybookData(List<DYBookLog> dybookData) {
    this.dybookData = dybookData;
    return this;
  }

  public void unsetDybookData() {
    this.dybookData = null;
  }

  /** Returns true if field dybookData is set (has been assigned a value) and false otherwise */
  public boolean isSetDybookData() {
    return this.dybookData != null;
  }

  public void setDybookDataIsSet(boolean value) {
    if (!value) {
      this.dybookData = null;
    }
  }

  // Generic setter keyed by field: null unsets the field, any other value is cast to that field's
  // type, so a value of the wrong type raises ClassCastException.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case DYBOOK_ID:
      if (value == null) {
        unsetDybook_id();
      } else {
        // Unboxes the Integer; a primitive set this way also sets its assigned flag through the
        // typed setter.
        setDybook_id((Integer)value);
      }
      break;

    case PLAN_START_DATE:
      if (value == null) {
        unsetPlanStartDate();
      } else {
        setPlanStartDate((Integer)value);
      }
      break;

    case DYWORD_EVERY_DAY_NUM:
      if (value == null) {
        unsetDywordEveryDayNum();
      } else {
        setDywordEveryDayNum((Integer)value);
      }
      break;

    case LAST_SYN_TIME:
      if (value == null) {
        unsetLastSynTime();
      } else {
        setLastSynTime((Long)value);
      }
      break;

    case DYWORD_DATA:
      if (value == null) {
        unsetDywordData();
      } else {
        setDywordData((List<DYWordLog>)value);
      }
      break;

    case DYBOOK_DATA:
      if (value == null) {
        unsetDybookData();
      } else {
        setDybookData((List<DYBookLog>)value);
      }
      break;

    }
  }

  // Returns primitives boxed regardless of their assigned flag, e.g. an unassigned dybook_id from
  // the default constructor yields -1.
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case DYBOOK_ID:
      return getDybook_id();

    case PLAN_START_DATE:
      return getPlanStartDate();

    case DYWORD_EVERY_DAY_NUM:
      return getDywordEveryDayNum();

    case LAST_SYN_TIME:
      return getLastSynTime();

    case DYWORD_DATA:
      return getDywordData();

    case DYBOOK_DATA:
      return getDybookData();

    }
    // Reached only if the switch matches no case, which cannot happen for the six constants
    // listed.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected here up front, instead of failing later in the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case DYBOOK_ID:
      return isSetDybook_id();
    case PLAN_START_DATE:
      return isSetPlanStartDate();
    case DYWORD_EVERY_DAY_NUM:
      return isSetDywordEveryDayNum();
    case LAST_SYN_TIME:
      return isSetLastSynTime();
    case DYWORD_DATA:
      return isSetDywordData();
    case DYBOOK_DATA:
      return isSetDybookData();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Any non-null DYSynData, including a subclass, is passed to the typed overload; every other
    // type is unequal.
    if (that == null)
      return false;
    if (that instanceof DYSynData)
      return this.equals((DYSynData)that);
    return false;
  }

  public boolean equals(DYSynData that) {
    if (that == null)
      return false;

    // The primitives count as always present here, so equality compares their values and ignores
    // the assigned flags.
    boolean this_present_dybook_id = true;
    boolean that_present_dybook_id = true;
    if (this_present_dybook_id || that_present_dybook_id) {
      if (!(this_present_dybook_id && that_present_dybook_id))
        return false;
      if (this.dybook_id != that.dybook_id)
        return false;
    }

    boolean this_present_planStartDate = true;
    boolean that_present_planStartDate = true;
    if (this_present_planStartDate || that_present_planStartDate) {
      if (!(this_present_planStartDate && that_present_planStartDate))
        return false;
      if (this.planStartDate != that.planStartDate)
        return false;
    }

    boolean this_present_dywordEveryDayNum = true;
    boolean that_present_dywordEveryDayNum = true;
    if (this_present_dywordEveryDayNum || that_present_dywordEveryDayNum) {
      if (!(this_present_dywordEveryDayNum && that_present_dywordEveryDayNum))
        return false;
      if (this.dywordEveryDayNum != that.dywordEveryDayNum)
        return false;
    }

    boolean this_present_lastSynTime = true;
    boolean that_present_lastSynTime = true;
    if (this_present_lastSynTime || that_present_lastSynTime) {
      if (!(this_present_lastSynTime && that_present_lastSynTime))
        return false;
      if (this.lastSynTime != that.lastSynTime)
        return false;
    }

    // Lists count as present only when non-null; one null and one non-null list make the objects
    // unequal, while two nulls match.
    boolean this_present_dywordData = true && this.isSetDywordData();
    boolean that_present_dywordData = true && that.isSetDywordData();
    if (this_present_dywordData || that_present_dywordData) {
      if (!(this_present_dywordData && that_present_dywordData))
        return false;
      // Delegates to List.equals, which compares sizes and then elements in order using the
      // element types' equals.
      if (!this.dywordData.equals(that.dywordData))
        return false;
    }

    boolean this_present_dybookData = true && this.isSetDybookData();
    boolean that_present_dybookData = true && that.isSetDybookData();
    if (this_present_dybookData || that_present_dybookData) {
      if (!(this_present_dybookData && that_present_dybookData))
        return false;
      if (!this.dybookData.equals(that.dybookData))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list of presence flags and values in field order and hashes that list, so objects
    // that equals treats as equal get the same hash.
    List<Object> list = new ArrayList<Object>();

    boolean present_dybook_id = true;
    list.add(present_dybook_id);
    if (present_dybook_id)
      list.add(dybook_id);

    boolean present_planStartDate = true;
    list.add(present_planStartDate);
    if (present_planStartDate)
      list.add(planStartDate);

    boolean present_dywordEveryDayNum = true;
    list.add(present_dywordEveryDayNum);
    if (present_dywordEveryDayNum)
      list.add(dywordEveryDayNum);

    boolean present_lastSynTime = true;
    list.add(present_lastSynTime);
    if (present_lastSynTime)
      list.add(lastSynTime);

    // An absent list adds only its false flag, matching equals treating two null lists as equal.
    boolean present_dywordData = true && (isSetDywordData());
    list.add(present_dywordData);
    if (present_dywordData)
      list.add(dywordData);

    boolean present_dybookData = true && (isSetDybookData());
    list.add(present_dybookData);
    if (present_dybookData)
      list.add(dybookData);

    // List.hashCode combines elements in order, so swapping two field values generally changes the
    // hash.
    return list.hashCode();
  }

  @Override
  public int compareTo(DYSynData other) {
    // If the other object's class differs from this one, ordering falls back to comparing class
    // names; a null argument fails at getClass.
    if (!DYSynData.class.equals(other.getClass())) {
      return DYSynData.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Each field compares its assigned flags first, where unassigned sorts before assigned, and
    // compares values only when both are assigned.
    lastComparison = Boolean.valueOf(isSetDybook_id()).compareTo(other.isSetDybook_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDybook_id()) {
      // TBaseHelper compares the ints numerically, e.g. 3 against 7 gives a negative result and
      // ends the comparison.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dybook_id, other.dybook_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlanStartDate()).compareTo(other.isSetPlanStartDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlanStartDate()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.planStartDate, other.planStartDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDywordEveryDayNum()).compareTo(other.isSetDywordEveryDayNum());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDywordEveryDayNum()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dywordEveryDayNum, other.dywordEveryDayNum);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastSynTime()).compareTo(other.isSetLastSynTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastSynTime()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lastSynTime, other.lastSynTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDywordData()).compareTo(other.isSetDywordData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDywordData()) {
      // Lists are compared through TBaseHelper, which relies on the elements being comparable.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dywordData, other.dywordData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDybookData()).compareTo(other.isSetDybookData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDybookData()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.dybookData, other.dybookData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  // Resolves a numeric id to its constant, giving null for ids outside 1 to 6.
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // The scheme is chosen by the protocol's own scheme class, so the same method serves both
    // tagged and tuple encodings.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // Mirrors read: the factory from the schemes map creates a scheme instance that writes this
    // object.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints every field regardless of its assigned flag, with null lists shown as "null" and
    // others through the list's own toString.
    StringBuilder sb = new StringBuilder("DYSynData(");
    boolean first = true;

    sb.append("dybook_id:");
    sb.append(this.dybook_id);
    first = false;
    if (!first) sb.append(", ");
    sb.append("planStartDate:");
    sb.append(this.planStartDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("dywordEveryDayNum:");
    sb.append(this.dywordEveryDayNum);
    first = false;
    if (!first) sb.append(", ");
    sb.append("lastSynTime:");
    sb.append(this.lastSynTime);
    first = false;
    if (!first) sb.append(", ");
    sb.append("dywordData:");
    // Null is written out as the text "null" rather than passed to append.
    if (this.dywordData == null) {
      sb.append("null");
    } else {
      sb.append(this.dywordData);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("dybookData:");
    if (this.dybookData == null) {
      sb.append("null");
    } else {
      sb.append(this.dybookData);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  // Called after every standard read and before every standard write; with all fields DEFAULT it
  // has no required field to check.
  public void validate() throws org.apache.thrift.TException {
  }

  // Java serialization writes the Thrift compact encoding of this object into the stream, wrapping
  // any Thrift failure in an IOException.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Fields not present in the stream keep the values they had before read, since the read does not
  // reset them.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Java serialization doesn't call the default constructor, so the isset bits are reset here.
      __isset_bitfield = 0;
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  // Returns a new standard scheme on every call; the scheme holds no state between calls.
  private static class DYSynDataStandardSchemeFactory implements SchemeFactory {
    public DYSynDataStandardScheme getScheme() {
      return new DYSynDataStandardScheme();
    }
  }

  private static class DYSynDataStandardScheme extends StandardScheme<DYSynData> {

    /**
     * Reads tagged fields until a STOP marker; fields missing from the input keep their current
     * values, and fields may arrive in any order.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, DYSynData struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        // Each field header carries its type and id; the STOP check must come first because a STOP
        // header has no valid id.
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // A known id whose wire type does not match is skipped, not rejected, e.g. field 4 sent as
        // I32 leaves lastSynTime unchanged.
        switch (schemeField.id) {
          case 1: // DYBOOK_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.dybook_id = iprot.readI32();
              struct.setDybook_idIsSet(true);
            } else { 
              // skip consumes the value's bytes by type, so the stream stays aligned for the next
              // field header.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PLAN_START_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.planStartDate = iprot.readI32();
              struct.setPlanStartDateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // DYWORD_EVERY_DAY_NUM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.dywordEveryDayNum = iprot.readI32();
              struct.setDywordEveryDayNumIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // LAST_SYN_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.lastSynTime = iprot.readI64();
              struct.setLastSynTimeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // DYWORD_DATA
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                // The list header gives the element count used to size the ArrayList; each element
                // then reads itself from the same protocol.
                org.apache.thrift.protocol.TList list = iprot.readListBegin();
                struct.dywordData = new ArrayList<DYWordLog>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  DYWordLog elem;
                  elem = new DYWordLog();
                  elem.read(iprot);
                  struct.dywordData.add(elem);
                }
                iprot.readListEnd();
              }
              // Assigning the non-null list already marks it as set; this call has no further
              // effect.
              struct.setDywordDataIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // DYBOOK_DATA
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                org.apache.thrift.protocol.TList list = iprot.readListBegin();
                struct.dybookData = new ArrayList<DYBookLog>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  DYBookLog elem;
                  elem = new DYBookLog();
                  elem.read(iprot);
                  struct.dybookData.add(elem);
                }
                iprot.readListEnd();
              }
              struct.setDybookDataIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown ids are skipped, so data with extra fields still reads.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after the whole struct is consumed, including its end marker.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, DYSynData struct) throws org.apache.thrift.TException {
      // Runs before any bytes are emitted, so a failing check would leave nothing partly written.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The four primitives are written whatever their assigned flags, so a default instance still
      // sends dybook_id as -1.
      oprot.writeFieldBegin(DYBOOK_ID_FIELD_DESC);
      oprot.writeI32(struct.dybook_id);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PLAN_START_DATE_FIELD_DESC);
      oprot.writeI32(struct.planStartDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(DYWORD_EVERY_DAY_NUM_FIELD_DESC);
      oprot.writeI32(struct.dywordEveryDayNum);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_SYN_TIME_FIELD_DESC);
      oprot.writeI64(struct.lastSynTime);
      oprot.writeFieldEnd();
      // A null list is left out entirely, and a reader then keeps its own prior value for it.
      if (struct.dywordData != null) {
        oprot.writeFieldBegin(DYWORD_DATA_FIELD_DESC);
        {
          oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.dywordData.size()));
          for (DYWordLog log : struct.dywordData)
          {
            log.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (struct.dybookData != null) {
        oprot.writeFieldBegin(DYBOOK_DATA_FIELD_DESC);
        {
          oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.dybookData.size()));
          for (DYBookLog log : struct.dybookData)
          {
            log.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      // The STOP marker ends the field loop on the reading side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class DYSynDataTupleSchemeFactory implements SchemeFactory {
    public DYSynDataTupleScheme getScheme() {
      return new DYSynDataTupleScheme();
    }
  }

  // Writes no field ids or types, so reader and writer must agree on field order and on the
  // six-bit presence mask.
  private static class DYSynDataTupleScheme extends TupleScheme<DYSynData> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, DYSynData struct) throws org.apache.thrift.TException {
      // The cast requires a TTupleProtocol; any other protocol raises ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit positions 0 to 5 follow field ids 1 to 6; unlike the standard scheme, primitives are
      // sent only when their flag is set.
      BitSet optionals = new BitSet();
      if (struct.isSetDybook_id()) {
        optionals.set(0);
      }
      if (struct.isSetPlanStartDate()) {
        optionals.set(1);
      }
      if (struct.isSetDywordEveryDayNum()) {
        optionals.set(2);
      }
      if (struct.isSetLastSynTime()) {
        optionals.set(3);
      }
      if (struct.isSetDywordData()) {
        optionals.set(4);
      }
      if (struct.isSetDybookData()) {
        optionals.set(5);
      }
      // Writes exactly six bits, e.g. only dybook_id and dywordData assigned gives bits 0 and 4.
      oprot.writeBitSet(optionals, 6);
      // Values follow the mask in the same bit order; the reader depends on this order to know
      // which value comes next.
      if (struct.isSetDybook_id()) {
        oprot.writeI32(struct.dybook_id);
      }
      if (struct.isSetPlanStartDate()) {
        oprot.writeI32(struct.planStartDate);
      }
      if (struct.isSetDywordEveryDayNum()) {
        oprot.writeI32(struct.dywordEveryDayNum);
      }
      if (struct.isSetLastSynTime()) {
        oprot.writeI64(struct.lastSynTime);
      }
      if (struct.isSetDywordData()) {
        {
          // Only the element count precedes the elements here, with no element type header.
          oprot.writeI32(struct.dywordData.size());
          for (DYWordLog log : struct.dywordData)
          {
            log.write(oprot);
          }
        }
      }
      if (struct.isSetDybookData()) {
        {
          oprot.writeI32(struct.dybookData.size());
          for (DYBookLog log : struct.dybookData)
          {
            log.write(oprot);
          }
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, DYSynData struct) throws org.apache.thrift.TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Must read the same six bits the writer sent, before any value is read.
      BitSet incoming = iprot.readBitSet(6);
      if (incoming.get(0)) {
        struct.dybook_id = iprot.readI32();
        struct.setDybook_idIsSet(true);
      }
      if (incoming.get(1)) {
        struct.planStartDate = iprot.readI32();
        struct.setPlanStartDateIsSet(true);
      }
      if (incoming.get(2)) {
        struct.dywordEveryDayNum = iprot.readI32();
        struct.setDywordEveryDayNumIsSet(true);
      }
      if (incoming.get(3)) {
        struct.lastSynTime = iprot.readI64();
        struct.setLastSynTimeIsSet(true);
      }
      if (incoming.get(4)) {
        {
          // Builds a list header from the count alone, since the tuple encoding carries no element
          // type.
          org.apache.thrift.protocol.TList list = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
          struct.dywordData = new ArrayList<DYWordLog>(list.size);
          for (int i = 0; i < list.size; ++i)
          {
            DYWordLog elem;
            elem = new DYWordLog();
            elem.read(iprot);
            struct.dywordData.add(elem);
          }
        }
        // The list was assigned above; this call only keeps the pattern shared with the
        // primitives.
        struct.setDywordDataIsSet(true);
      }
      if (incoming.get(5)) {
        {
          org.apache.thrift.protocol.TList list = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
          struct.dybookData = new ArrayList<DYBookLog>(list.size);
          for (int i = 0; i < list.size; ++i)
          {
            DYBookLog elem;
            elem = new DYBookLog();
            elem.read(iprot);
            struct.dybookData.add(elem);
          }
        }
        struct.setDybookDataIsSet(true);
      }
    }
  }

}
