/*
 * Holds one word-click event as six values and moves it across Apache Thrift protocols. Primitive
 * fields record whether they were assigned in a shared bit byte, while stage counts as assigned
 * whenever it is non-null. read and write pick the encoding from the protocol's scheme: the tuple
 * path uses readTuple and writeTuple, and any other scheme goes through the field-by-field loop.
 * Java serialization is routed through the same read and write methods using the compact protocol,
 * so the class never uses default field serialization.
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
 * One familiarity button press on a word (user_word_click_event row), uploaded in a
 * WordClickEventList. time is in epoch seconds and stage is the level change, e.g. "1->3".
 * <p>
 * Thrift struct in the 0.9 style: the standard encoding writes every set field with its id, the
 * tuple encoding a bit set of the set fields followed by their values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WordClickEvent implements TBase<WordClickEvent, WordClickEvent._Fields>, java.io.Serializable, Cloneable, Comparable<WordClickEvent> {
  // Struct name passed to writeStructBegin in the field-by-field encoding; the tuple encoding
  // never writes it.
  private static final TStruct STRUCT_DESC = new TStruct("WordClickEvent");

  // Each descriptor pairs a field name with its wire type and id. Ids 1 to 6 must match the cases
  // in findByThriftId and in read, and a reader that meets a known id with another type skips that
  // value.
  private static final TField WORD_ID_FIELD_DESC = new TField("wordId", TType.I32, (short)1);
  private static final TField TIME_FIELD_DESC = new TField("time", TType.I64, (short)2);
  private static final TField STAGE_FIELD_DESC = new TField("stage", TType.STRING, (short)3);
  private static final TField MODE_FIELD_DESC = new TField("mode", TType.I32, (short)4);
  private static final TField BTN_TYPE_FIELD_DESC = new TField("btnType", TType.I32, (short)5);
  private static final TField MNE_TYPE_FIELD_DESC = new TField("mneType", TType.I32, (short)6);

  // Public fields can be assigned directly, but doing so does not set the matching flag. For
  // example, event.wordId = 5 leaves isSetWordId() false, so writeTuple omits that value.
  public int wordId;
  public long time;
  public String stage;
  public int mode;
  public int btnType;
  public int mneType;

  // Bit positions inside __isset_bitfield for the five primitive fields. stage has no bit because
  // its set state is just whether it is non-null. A byte has room for eight such bits, and five
  // are used.
  private static final int __WORD_ID_ISSET_ID = 0;
  private static final int __TIME_ISSET_ID = 1;
  private static final int __MODE_ISSET_ID = 2;
  private static final int __BTN_TYPE_ISSET_ID = 3;
  private static final int __MNE_TYPE_ISSET_ID = 4;
  // Starts at 0, so a new instance reports every primitive field as unset.
  private byte __isset_bitfield = 0;

  public enum _Fields implements TFieldIdEnum {
    WORD_ID((short)1, "wordId"),
    TIME((short)2, "time"),
    STAGE((short)3, "stage"),
    MODE((short)4, "mode"),
    BTN_TYPE((short)5, "btnType"),
    MNE_TYPE((short)6, "mneType");

    /**
     * Filled once from every enum constant in the static block below. findByName("btnType")
     * returns BTN_TYPE, and an unknown name returns null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for an id outside 1 to 6. fieldForId relies on this, while read switches on the
     * raw id itself.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return WORD_ID;
        case 2:
          return TIME;
        case 3:
          return STAGE;
        case 4:
          return MODE;
        case 5:
          return BTN_TYPE;
        case 6:
          return MNE_TYPE;
        default:
          return null;
      }
    }

    /**
     * Same lookup as findByThriftId, but an unknown id raises IllegalArgumentException instead of
     * returning null.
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

  // All six fields are registered with DEFAULT requirement. The map is made unmodifiable and is
  // also registered with FieldMetaData under this class, so generic Thrift code can look it up.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.WORD_ID, new FieldMetaData("wordId", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.TIME, new FieldMetaData("time", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.STAGE, new FieldMetaData("stage", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.MODE, new FieldMetaData("mode", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.BTN_TYPE, new FieldMetaData("btnType", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.MNE_TYPE, new FieldMetaData("mneType", org.apache.thrift.TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(WordClickEvent.class, metaDataMap);
  }

  // All values start at zero or null with every flag clear.
  public WordClickEvent() {
  }

  // Sets all five primitive flags. stage counts as set only if the argument passed is non-null.
  public WordClickEvent(int wordId, long time, String stage, int mode, int btnType, int mneType) {
    this();
    this.wordId = wordId;
    setWordIdIsSet(true);
    this.time = time;
    setTimeIsSet(true);
    this.stage = stage;
    this.mode = mode;
    setModeIsSet(true);
    this.btnType = btnType;
    setBtnTypeIsSet(true);
    this.mneType = mneType;
    setMneTypeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public WordClickEvent(WordClickEvent other) {
    // Copying the whole byte carries over all five flags in one step. stage is an immutable
    // String, so sharing the reference cannot tie the two copies' later values together.
    __isset_bitfield = other.__isset_bitfield;
    this.wordId = other.wordId;
    this.time = other.time;
    this.stage = other.stage;
    this.mode = other.mode;
    this.btnType = other.btnType;
    this.mneType = other.mneType;
  }

  public WordClickEvent deepCopy() {
    return new WordClickEvent(this);
  }

  @Override
  public void clear() {
    // Resets both the values and the flags, so a cleared instance matches a new one.
    setWordIdIsSet(false);
    this.wordId = 0;
    setTimeIsSet(false);
    this.time = 0;
    this.stage = null;
    setModeIsSet(false);
    this.mode = 0;
    setBtnTypeIsSet(false);
    this.btnType = 0;
    setMneTypeIsSet(false);
    this.mneType = 0;
  }

  public int getWordId() {
    return this.wordId;
  }

  public WordClickEvent setWordId(int wordId) {
    this.wordId = wordId;
    setWordIdIsSet(true);
    return this;
  }

  // Clears only the flag. getWordId() still returns the old value, and equals still compares it.
  public void unsetWordId() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORD_ID_ISSET_ID);
  }

  /** Returns true if field wordId has been assigned a value and false otherwise */
  public boolean isSetWordId() {
    return EncodingUtils.testBit(__isset_bitfield, __WORD_ID_ISSET_ID);
  }

  // EncodingUtils.setBit sets the bit when value is true and clears it when false; the other bits
  // are untouched.
  public void setWordIdIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORD_ID_ISSET_ID, value);
  }

  public long getTime() {
    return this.time;
  }

  public WordClickEvent setTime(long time) {
    this.time = time;
    setTimeIsSet(true);
    return this;
  }

  public void unsetTime() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIME_ISSET_ID);
  }

  /** Returns true if field time has been assigned a value and false otherwise */
  public boolean isSetTime() {
    return EncodingUtils.testBit(__isset_bitfield, __TIME_ISSET_ID);
  }

  public void setTimeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIME_ISSET_ID, value);
  }

  public String getStage() {
    return this.stage;
  }

  // Marks no flag, so setStage(null) has the same effect as unsetStage().
  public WordClickEvent setStage(String stage) {
    this.stage = stage;
    return this;
  }

  public void unsetStage() {
    this.stage = null;
  }

  /** Returns true if field stage has been assigned a value and false otherwise */
  public boolean isSetStage() {
    return this.stage != null;
  }

  // Passing true does nothing, because stage becomes set only by assigning a non-null string.
  public void setStageIsSet(boolean value) {
    if (!value) {
      this.stage = null;
    }
  }

  public int getMode() {
    return this.mode;
  }

  public WordClickEvent setMode(int mode) {
    this.mode = mode;
    setModeIsSet(true);
    return this;
  }

  public void unsetMode() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MODE_ISSET_ID);
  }

  /** Returns true if field mode has been assigned a value and false otherwise */
  public boolean isSetMode() {
    return EncodingUtils.testBit(__isset_bitfield, __MODE_ISSET_ID);
  }

  public void setModeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MODE_ISSET_ID, value);
  }

  public int getBtnType() {
    return this.btnType;
  }

  public WordClickEvent setBtnType(int btnType) {
    this.btnType = btnType;
    setBtnTypeIsSet(true);
    return this;
  }

  public void unsetBtnType() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __BTN_TYPE_ISSET_ID);
  }

  /** Returns true if field btnType has been assigned a value and false otherwise */
  public boolean isSetBtnType() {
    return EncodingUtils.testBit(__isset_bitfield, __BTN_TYPE_ISSET_ID);
  }

  public void setBtnTypeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BTN_TYPE_ISSET_ID, value);
  }

  public int getMneType() {
    return this.mneType;
  }

  public WordClickEvent setMneType(int mneType) {
    this.mneType = mneType;
    setMneTypeIsSet(true);
    return this;
  }

  public void unsetMneType() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __MNE_TYPE_ISSET_ID);
  }

  /** Returns true if field mneType has been assigned a value and false otherwise */
  public boolean isSetMneType() {
    return EncodingUtils.testBit(__isset_bitfield, __MNE_TYPE_ISSET_ID);
  }

  public void setMneTypeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __MNE_TYPE_ISSET_ID, value);
  }

  // A null value unsets the field. Otherwise the value must be the matching boxed type, Integer
  // for the int fields and Long for TIME. For example, an Integer passed for TIME fails the cast
  // with ClassCastException.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case WORD_ID:
        if (value == null) {
          unsetWordId();
        } else {
          setWordId((Integer)value);
        }
        break;
      case TIME:
        if (value == null) {
          unsetTime();
        } else {
          setTime((Long)value);
        }
        break;
      case STAGE:
        if (value == null) {
          unsetStage();
        } else {
          setStage((String)value);
        }
        break;
      case MODE:
        if (value == null) {
          unsetMode();
        } else {
          setMode((Integer)value);
        }
        break;
      case BTN_TYPE:
        if (value == null) {
          unsetBtnType();
        } else {
          setBtnType((Integer)value);
        }
        break;
      case MNE_TYPE:
        if (value == null) {
          unsetMneType();
        } else {
          setMneType((Integer)value);
        }
        break;
    }
  }

  // Returns the boxed current value even when the field is unset. The IllegalStateException is
  // reached only if an enum constant has no case in the switch.
  public Object getFieldValue(_Fields field) {
    switch (field) {
      case WORD_ID:
        return getWordId();
      case TIME:
        return getTime();
      case STAGE:
        return getStage();
      case MODE:
        return getMode();
      case BTN_TYPE:
        return getBtnType();
      case MNE_TYPE:
        return getMneType();
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // The explicit null check turns a null argument into IllegalArgumentException instead of the
    // NullPointerException a switch on null would throw.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case WORD_ID:
        return isSetWordId();
      case TIME:
        return isSetTime();
      case STAGE:
        return isSetStage();
      case MODE:
        return isSetMode();
      case BTN_TYPE:
        return isSetBtnType();
      case MNE_TYPE:
        return isSetMneType();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) return false;
    if (that instanceof WordClickEvent) return this.equals((WordClickEvent) that);
    return false;
  }

  // Compares the primitive values and ignores their flags. stage is compared first by null-ness
  // and then by content. So an unset wordId of 0 equals a set wordId of 0, while compareTo, which
  // orders by flags first, does not return 0 for that pair.
  public boolean equals(WordClickEvent that) {
    if (that == null) return false;
    if (this.wordId != that.wordId) return false;
    if (this.time != that.time) return false;
    if (this.isSetStage() != that.isSetStage()) return false;
    if (this.isSetStage() && !this.stage.equals(that.stage)) return false;
    if (this.mode != that.mode) return false;
    if (this.btnType != that.btnType) return false;
    if (this.mneType != that.mneType) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes all six values in field order through List.hashCode, with a null stage adding 0. Like
    // equals, it ignores the flags, so equal events get equal hashes.
    List<Object> list = new ArrayList<Object>();
    list.add(wordId);
    list.add(time);
    list.add(stage);
    list.add(mode);
    list.add(btnType);
    list.add(mneType);
    return list.hashCode();
  }

  @Override
  public int compareTo(WordClickEvent other) {
    // Instances of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    int lastComparison;
    // For each field in id order, the flags are compared first (false sorts before true), and the
    // values are compared only when both sides are set. For example, if wordId and time match, an
    // event with a null stage sorts before one with "1->3".
    lastComparison = Boolean.valueOf(isSetWordId()).compareTo(other.isSetWordId());
    if (lastComparison != 0) return lastComparison;
    if (isSetWordId()) {
      lastComparison = TBaseHelper.compareTo(this.wordId, other.wordId);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetTime()).compareTo(other.isSetTime());
    if (lastComparison != 0) return lastComparison;
    if (isSetTime()) {
      lastComparison = TBaseHelper.compareTo(this.time, other.time);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetStage()).compareTo(other.isSetStage());
    if (lastComparison != 0) return lastComparison;
    if (isSetStage()) {
      lastComparison = TBaseHelper.compareTo(this.stage, other.stage);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetMode()).compareTo(other.isSetMode());
    if (lastComparison != 0) return lastComparison;
    if (isSetMode()) {
      lastComparison = TBaseHelper.compareTo(this.mode, other.mode);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetBtnType()).compareTo(other.isSetBtnType());
    if (lastComparison != 0) return lastComparison;
    if (isSetBtnType()) {
      lastComparison = TBaseHelper.compareTo(this.btnType, other.btnType);
      if (lastComparison != 0) return lastComparison;
    }
    lastComparison = Boolean.valueOf(isSetMneType()).compareTo(other.isSetMneType());
    if (lastComparison != 0) return lastComparison;
    if (isSetMneType()) {
      lastComparison = TBaseHelper.compareTo(this.mneType, other.mneType);
      if (lastComparison != 0) return lastComparison;
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The tuple encoding has no field ids, so it is decoded by readTuple in a fixed field order
    // rather than by this loop.
    if (TupleScheme.class.equals(iprot.getScheme())) {
      readTuple((TTupleProtocol) iprot);
      return;
    }
    iprot.readStructBegin();
    // Reads fields until the STOP marker, in whatever order they arrive. Unknown ids, or known ids
    // with another wire type, are skipped with TProtocolUtil.skip so the rest of the struct can
    // still be read.
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        break;
      }
      switch (schemeField.id) {
        case 1:
          if (schemeField.type == TType.I32) {
            this.wordId = iprot.readI32();
            setWordIdIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == TType.I64) {
            this.time = iprot.readI64();
            setTimeIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == TType.STRING) {
            // Sets no flag; the now non-null stage is what marks it as set.
            this.stage = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == TType.I32) {
            this.mode = iprot.readI32();
            setModeIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == TType.I32) {
            this.btnType = iprot.readI32();
            setBtnTypeIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6:
          if (schemeField.type == TType.I32) {
            this.mneType = iprot.readI32();
            setMneTypeIsSet(true);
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
    // validate has no checks, so this call never rejects a decoded event.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    if (TupleScheme.class.equals(oprot.getScheme())) {
      writeTuple((TTupleProtocol) oprot);
      return;
    }
    // Validation runs only on this field-by-field path; writeTuple does not call it.
    validate();
    oprot.writeStructBegin(STRUCT_DESC);
    // The five primitive fields are written whatever their flags say, and only a null stage is
    // left out. A reader of this encoding therefore ends up with all five primitive flags set.
    oprot.writeFieldBegin(WORD_ID_FIELD_DESC);
    oprot.writeI32(this.wordId);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(TIME_FIELD_DESC);
    oprot.writeI64(this.time);
    oprot.writeFieldEnd();
    if (this.stage != null) {
      oprot.writeFieldBegin(STAGE_FIELD_DESC);
      oprot.writeString(this.stage);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(MODE_FIELD_DESC);
    oprot.writeI32(this.mode);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(BTN_TYPE_FIELD_DESC);
    oprot.writeI32(this.btnType);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(MNE_TYPE_FIELD_DESC);
    oprot.writeI32(this.mneType);
    oprot.writeFieldEnd();
    // The STOP marker ends the read loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  private void writeTuple(TTupleProtocol oprot) throws TException {
    // Bit i stands for the i-th field in id order, from wordId at 0 to mneType at 5. For example,
    // the six-argument constructor with a null stage gives bits 0, 1, 3, 4 and 5.
    BitSet optionals = new BitSet();
    if (isSetWordId()) {
      optionals.set(0);
    }
    if (isSetTime()) {
      optionals.set(1);
    }
    if (isSetStage()) {
      optionals.set(2);
    }
    if (isSetMode()) {
      optionals.set(3);
    }
    if (isSetBtnType()) {
      optionals.set(4);
    }
    if (isSetMneType()) {
      optionals.set(5);
    }
    // Six bits match the six fields. readTuple reads back exactly this width.
    oprot.writeBitSet(optionals, 6);
    // Values follow in bit order, and only for set fields. For the example above, that is wordId
    // (i32), time (i64), mode, btnType and mneType, with no stage. readTuple must keep this same
    // order.
    if (isSetWordId()) {
      oprot.writeI32(this.wordId);
    }
    if (isSetTime()) {
      oprot.writeI64(this.time);
    }
    if (isSetStage()) {
      oprot.writeString(this.stage);
    }
    if (isSetMode()) {
      oprot.writeI32(this.mode);
    }
    if (isSetBtnType()) {
      oprot.writeI32(this.btnType);
    }
    if (isSetMneType()) {
      oprot.writeI32(this.mneType);
    }
  }

  private void readTuple(TTupleProtocol iprot) throws TException {
    // Fields whose bit is absent keep their current values and flags, because nothing is reset
    // first. On a new instance they stay zero or null and unset.
    BitSet incoming = iprot.readBitSet(6);
    if (incoming.get(0)) {
      this.wordId = iprot.readI32();
      setWordIdIsSet(true);
    }
    if (incoming.get(1)) {
      this.time = iprot.readI64();
      setTimeIsSet(true);
    }
    if (incoming.get(2)) {
      this.stage = iprot.readString();
    }
    if (incoming.get(3)) {
      this.mode = iprot.readI32();
      setModeIsSet(true);
    }
    if (incoming.get(4)) {
      this.btnType = iprot.readI32();
      setBtnTypeIsSet(true);
    }
    if (incoming.get(5)) {
      this.mneType = iprot.readI32();
      setMneTypeIsSet(true);
    }
  }

  @Override
  public String toString() {
    // Prints every value whether or not it is set, with a null stage shown as "null".
    StringBuilder sb = new StringBuilder("WordClickEvent(");
    sb.append("wordId:").append(this.wordId);
    sb.append(", time:").append(this.time);
    sb.append(", stage:").append(this.stage);
    sb.append(", mode:").append(this.mode);
    sb.append(", btnType:").append(this.btnType);
    sb.append(", mneType:").append(this.mneType);
    sb.append(")");
    return sb.toString();
  }

  // All six fields are DEFAULT, so there is nothing required to check.
  public void validate() throws TException {
    // check for required fields
  }

  // Java serialization writes the compact Thrift encoding instead of the object's fields, and
  // wraps any TException in an IOException.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  // The compact protocol does not use the tuple scheme, so read takes the field-by-field path.
  // Since write emits all five primitives, every primitive flag is set after a serialization round
  // trip.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }
}
