/*
 * Holds one user's learning-plan settings and a list of WordLog interaction records, and moves
 * them to and from Thrift protocols for syncing. Sixteen primitive fields each have an isset bit
 * in one shared short, while userData counts as set whenever it is non-null; setters, the copy
 * constructor and both readers keep those bits in step with the values. The read and write methods
 * pick a scheme by the protocol's scheme class. The standard scheme tags every field and reads
 * tags in any order, while the tuple scheme writes a 17-bit presence mask followed only by the set
 * values. Java serialization reuses the same write and read over a compact protocol.
 */
package cn.edu.garmero.wordsnet_d.bean.sync;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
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
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * A Thrift struct. Comparable and equality are defined over all seventeen fields in field-id
 * order, and Serializable is satisfied by the private writeObject and readObject below rather than
 * by default field-by-field serialization.
 */
public class SynData implements TBase<SynData, SynData._Fields>, java.io.Serializable, Cloneable, Comparable<SynData> {
  /**
   * Struct descriptor passed to writeStructBegin by the standard scheme; its name is the only part
   * of it used here.
   */
  private static final TStruct STRUCT_DESC = new TStruct("SynData");

  /**
   * Each descriptor pairs a wire name, a wire type and a field id. The id must agree with the
   * matching _Fields constant and with the case label in the standard scheme's read switch, or a
   * written value would be read back into the wrong field or skipped.
   */
  private static final TField BOOK_ID_FIELD_DESC = new TField("book_id", org.apache.thrift.protocol.TType.I32, (short)1);
  private static final TField PLAN_START_DATE_FIELD_DESC = new TField("planStartDate", org.apache.thrift.protocol.TType.I32, (short)2);
  private static final TField PLAN_END_DATE_FIELD_DESC = new TField("planEndDate", org.apache.thrift.protocol.TType.I32, (short)3);
  /**
   * The only 64-bit field, so every path that touches it uses writeI64, readI64 and Long boxing
   * instead of the I32 and Integer forms used by the other numeric fields.
   */
  private static final TField LAST_SYN_TIME_FIELD_DESC = new TField("lastSynTime", org.apache.thrift.protocol.TType.I64, (short)4);
  /**
   * Describes the userData field itself as a LIST; the element type, STRUCT, is stated separately
   * when the list header is written.
   */
  private static final TField USER_DATA_FIELD_DESC = new TField("userData", org.apache.thrift.protocol.TType.LIST, (short)5);
  private static final TField WORD_BOOK_ID_FIELD_DESC = new TField("word_book_id", org.apache.thrift.protocol.TType.I32, (short)6);
  private static final TField WORD_PLAN_START_DATE_FIELD_DESC = new TField("wordPlanStartDate", org.apache.thrift.protocol.TType.I32, (short)7);
  private static final TField WORD_IS_LEARNING_FIELD_DESC = new TField("wordIsLearning", org.apache.thrift.protocol.TType.BOOL, (short)8);
  private static final TField WORD_STUDY_MODE_FIELD_DESC = new TField("wordStudyMode", org.apache.thrift.protocol.TType.I32, (short)9);
  private static final TField WORD_PLAN_END_DATE_FIELD_DESC = new TField("wordPlanEndDate", org.apache.thrift.protocol.TType.I32, (short)10);
  private static final TField WORD_EVERY_DAY_NUM_FIELD_DESC = new TField("wordEveryDayNum", org.apache.thrift.protocol.TType.I32, (short)11);
  private static final TField PHRASE_BOOK_ID_FIELD_DESC = new TField("phrase_book_id", org.apache.thrift.protocol.TType.I32, (short)12);
  private static final TField PHRASE_PLAN_START_DATE_FIELD_DESC = new TField("phrasePlanStartDate", org.apache.thrift.protocol.TType.I32, (short)13);
  private static final TField PHRASE_IS_LEARNING_FIELD_DESC = new TField("phraseIsLearning", org.apache.thrift.protocol.TType.BOOL, (short)14);
  private static final TField PHRASE_STUDY_MODE_FIELD_DESC = new TField("phraseStudyMode", org.apache.thrift.protocol.TType.I32, (short)15);
  private static final TField PHRASE_PLAN_END_DATE_FIELD_DESC = new TField("phrasePlanEndDate", org.apache.thrift.protocol.TType.I32, (short)16);
  private static final TField PHRASE_EVERY_DAY_NUM_FIELD_DESC = new TField("phraseEveryDayNum", org.apache.thrift.protocol.TType.I32, (short)17);

  /**
   * Maps a scheme class to the factory that builds its encoder; read and write look up this map
   * with the class the protocol reports, so a protocol whose scheme class is not a key here would
   * make the lookup return null.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    // Two entries only: the field-tagged standard form and the compact positional tuple form.
    schemes.put(StandardScheme.class, new SynDataStandardSchemeFactory());
    schemes.put(TupleScheme.class, new SynDataTupleSchemeFactory());
  }

  /**
   * These fields are public, so code may assign them directly; a direct assignment does not touch
   * the isset bit, and the tuple scheme will then leave the value out unless the matching setter
   * or setXxxIsSet(true) is also called.
   */
  public int book_id; // 选择的单词本id
  public int planStartDate; // 计划的起始日期
  public int planEndDate; // 计划的结束日期
  public long lastSynTime; // 上次同步时间
  /**
   * Has no isset bit; its presence is simply whether the reference is non-null.
   */
  public List<WordLog> userData; // 用户交互记录

  public int word_book_id; // 选择的单词本id
  public int wordPlanStartDate; // 计划的起始日期
  public boolean wordIsLearning; // 是否开始学习
  public int wordStudyMode; // 学习的模式
  public int wordPlanEndDate; // 计划结束日期
  public int wordEveryDayNum; // 每日任务数

  public int phrase_book_id; // 选择的词组本id
  public int phrasePlanStartDate; // 计划的起始日期
  public boolean phraseIsLearning; // 是否开始学习
  public int phraseStudyMode; // 学习的模式
  public int phrasePlanEndDate; // 计划结束日期
  public int phraseEveryDayNum; // 每日任务数

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant carries the wire id and wire name of one field, in the same order and with the
     * same ids as the descriptors above; the enum doubles as the key type for metaDataMap and for
     * the generic get, set and isSet methods.
     */
    BOOK_ID((short)1, "book_id"),
    PLAN_START_DATE((short)2, "planStartDate"),
    PLAN_END_DATE((short)3, "planEndDate"),
    LAST_SYN_TIME((short)4, "lastSynTime"),
    USER_DATA((short)5, "userData"),
    WORD_BOOK_ID((short)6, "word_book_id"),
    WORD_PLAN_START_DATE((short)7, "wordPlanStartDate"),
    WORD_IS_LEARNING((short)8, "wordIsLearning"),
    WORD_STUDY_MODE((short)9, "wordStudyMode"),
    WORD_PLAN_END_DATE((short)10, "wordPlanEndDate"),
    WORD_EVERY_DAY_NUM((short)11, "wordEveryDayNum"),
    PHRASE_BOOK_ID((short)12, "phrase_book_id"),
    PHRASE_PLAN_START_DATE((short)13, "phrasePlanStartDate"),
    PHRASE_IS_LEARNING((short)14, "phraseIsLearning"),
    PHRASE_STUDY_MODE((short)15, "phraseStudyMode"),
    PHRASE_PLAN_END_DATE((short)16, "phrasePlanEndDate"),
    PHRASE_EVERY_DAY_NUM((short)17, "phraseEveryDayNum");

    /**
     * Name-to-constant index filled once when the enum class initialises; it is only read
     * afterwards, by findByName.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Walks every constant and keys it by its wire name, so a lookup of "planStartDate" yields
      // PLAN_START_DATE; a duplicate wire name would silently overwrite an earlier entry.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps a numeric wire id to its constant: 4 gives LAST_SYN_TIME, 17 gives
      // PHRASE_EVERY_DAY_NUM, and any id outside 1 to 17, such as 0 or 18, gives null.
      switch(fieldId) {
        case 1: // BOOK_ID
          return BOOK_ID;
        case 2: // PLAN_START_DATE
          return PLAN_START_DATE;
        case 3: // PLAN_END_DATE
          return PLAN_END_DATE;
        case 4: // LAST_SYN_TIME
          return LAST_SYN_TIME;
        case 5: // USER_DATA
          return USER_DATA;
        case 6: // WORD_BOOK_ID
          return WORD_BOOK_ID;
        case 7: // WORD_PLAN_START_DATE
          return WORD_PLAN_START_DATE;
        case 8: // WORD_IS_LEARNING
          return WORD_IS_LEARNING;
        case 9: // WORD_STUDY_MODE
          return WORD_STUDY_MODE;
        case 10: // WORD_PLAN_END_DATE
          return WORD_PLAN_END_DATE;
        case 11: // WORD_EVERY_DAY_NUM
          return WORD_EVERY_DAY_NUM;
        case 12: // PHRASE_BOOK_ID
          return PHRASE_BOOK_ID;
        case 13: // PHRASE_PLAN_START_DATE
          return PHRASE_PLAN_START_DATE;
        case 14: // PHRASE_IS_LEARNING
          return PHRASE_IS_LEARNING;
        case 15: // PHRASE_STUDY_MODE
          return PHRASE_STUDY_MODE;
        case 16: // PHRASE_PLAN_END_DATE
          return PHRASE_PLAN_END_DATE;
        case 17: // PHRASE_EVERY_DAY_NUM
          return PHRASE_EVERY_DAY_NUM;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId but turns a null result into an IllegalArgumentException
      // whose message carries the id, for callers that treat an unknown id as an error rather than
      // a skip.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the wire name; an unknown or null name returns null.
      return byName.get(name);
    }

    /**
     * Immutable per-constant data set by the enum constructor and exposed through the two getters
     * below.
     */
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

  // isset id assignments
  private static final int __BOOK_ID_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield, one per primitive field, numbered 0 to 15 in field
   * order with userData left out; these are not the same numbers as the tuple scheme's mask bits,
   * which count userData as bit 4.
   */
  private static final int __PLANSTARTDATE_ISSET_ID = 1;
  private static final int __PLANENDDATE_ISSET_ID = 2;
  private static final int __LASTSYNTIME_ISSET_ID = 3;
  private static final int __WORD_BOOK_ID_ISSET_ID = 4;
  private static final int __WORDPLANSTARTDATE_ISSET_ID = 5;
  private static final int __WORDISLEARNING_ISSET_ID = 6;
  private static final int __WORDSTUDYMODE_ISSET_ID = 7;
  private static final int __WORDPLANENDDATE_ISSET_ID = 8;
  private static final int __WORDEVERYDAYNUM_ISSET_ID = 9;
  private static final int __PHRASE_BOOK_ID_ISSET_ID = 10;
  private static final int __PHRASEPLANSTARTDATE_ISSET_ID = 11;
  private static final int __PHRASEISLEARNING_ISSET_ID = 12;
  private static final int __PHRASESTUDYMODE_ISSET_ID = 13;
  private static final int __PHRASEPLANENDDATE_ISSET_ID = 14;
  private static final int __PHRASEEVERYDAYNUM_ISSET_ID = 15;
  /**
   * Packs the sixteen isset flags into one short, using all of its 16 bits; for example, with only
   * book_id and lastSynTime set the value is 1 plus 8, which is 9. A seventeenth primitive field
   * would not fit in a short.
   */
  private short __isset_bitfield = 0;
  /**
   * Read-only per-field metadata published for Thrift's reflection helpers; every entry is marked
   * DEFAULT requirement, so nothing here is required on the wire.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps entries in _Fields declaration order, which is also field-id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.BOOK_ID, new FieldMetaData("book_id", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PLAN_START_DATE, new FieldMetaData("planStartDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PLAN_END_DATE, new FieldMetaData("planEndDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.LAST_SYN_TIME, new FieldMetaData("lastSynTime", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    // userData is described as a list whose elements are WordLog structs, so metadata-driven tools
    // can descend into the nested records.
    tmpMap.put(_Fields.USER_DATA, new FieldMetaData("userData", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, WordLog.class))));
    tmpMap.put(_Fields.WORD_BOOK_ID, new FieldMetaData("word_book_id", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.WORD_PLAN_START_DATE, new FieldMetaData("wordPlanStartDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.WORD_IS_LEARNING, new FieldMetaData("wordIsLearning", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.WORD_STUDY_MODE, new FieldMetaData("wordStudyMode", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.WORD_PLAN_END_DATE, new FieldMetaData("wordPlanEndDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.WORD_EVERY_DAY_NUM, new FieldMetaData("wordEveryDayNum", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHRASE_BOOK_ID, new FieldMetaData("phrase_book_id", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHRASE_PLAN_START_DATE, new FieldMetaData("phrasePlanStartDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHRASE_IS_LEARNING, new FieldMetaData("phraseIsLearning", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.PHRASE_STUDY_MODE, new FieldMetaData("phraseStudyMode", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHRASE_PLAN_END_DATE, new FieldMetaData("phrasePlanEndDate", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.PHRASE_EVERY_DAY_NUM, new FieldMetaData("phraseEveryDayNum", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I32)));
    // The map is wrapped unmodifiable before being published so callers cannot alter the shared
    // metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the metadata under SynData.class so code holding only the class can look it up
    // through FieldMetaData.
    FieldMetaData.addStructMetaDataMap(SynData.class, metaDataMap);
  }

  /**
   * All three book ids start at -1 while every other primitive keeps Java's zero or false default.
   * No isset bit is turned on, so a fresh instance reports every field as unset and the tuple
   * scheme would send only an empty mask.
   */
  public SynData() {
    this.book_id = -1;

    this.word_book_id = -1;

    this.phrase_book_id = -1;

  }

  /**
   * Assigns every field and marks each primitive as set, so an instance built here sends all
   * sixteen primitive values under the tuple scheme. The this() call runs first, but each of its
   * -1 defaults is then overwritten by the arguments.
   */
  public SynData(
    int book_id,
    int planStartDate,
    int planEndDate,
    long lastSynTime,
    List<WordLog> userData,
    int word_book_id,
    int wordPlanStartDate,
    boolean wordIsLearning,
    int wordStudyMode,
    int wordPlanEndDate,
    int wordEveryDayNum,
    int phrase_book_id,
    int phrasePlanStartDate,
    boolean phraseIsLearning,
    int phraseStudyMode,
    int phrasePlanEndDate,
    int phraseEveryDayNum)
  {
    this();
    this.book_id = book_id;
    setBook_idIsSet(true);
    this.planStartDate = planStartDate;
    setPlanStartDateIsSet(true);
    this.planEndDate = planEndDate;
    setPlanEndDateIsSet(true);
    this.lastSynTime = lastSynTime;
    setLastSynTimeIsSet(true);
    // The caller's list is stored by reference, not copied; passing null leaves userData unset,
    // since its presence is nullness and no isset bit is involved.
    this.userData = userData;
    this.word_book_id = word_book_id;
    setWord_book_idIsSet(true);
    this.wordPlanStartDate = wordPlanStartDate;
    setWordPlanStartDateIsSet(true);
    this.wordIsLearning = wordIsLearning;
    setWordIsLearningIsSet(true);
    this.wordStudyMode = wordStudyMode;
    setWordStudyModeIsSet(true);
    this.wordPlanEndDate = wordPlanEndDate;
    setWordPlanEndDateIsSet(true);
    this.wordEveryDayNum = wordEveryDayNum;
    setWordEveryDayNumIsSet(true);
    this.phrase_book_id = phrase_book_id;
    setPhrase_book_idIsSet(true);
    this.phrasePlanStartDate = phrasePlanStartDate;
    setPhrasePlanStartDateIsSet(true);
    this.phraseIsLearning = phraseIsLearning;
    setPhraseIsLearningIsSet(true);
    this.phraseStudyMode = phraseStudyMode;
    setPhraseStudyModeIsSet(true);
    this.phrasePlanEndDate = phrasePlanEndDate;
    setPhrasePlanEndDateIsSet(true);
    this.phraseEveryDayNum = phraseEveryDayNum;
    setPhraseEveryDayNumIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SynData(SynData other) {
    // Copying the whole short at once carries over all sixteen isset flags in one step, so the
    // copy reports exactly the same set and unset fields as the source.
    __isset_bitfield = other.__isset_bitfield;
    this.book_id = other.book_id;
    this.planStartDate = other.planStartDate;
    this.planEndDate = other.planEndDate;
    this.lastSynTime = other.lastSynTime;
    // A null source list stays null here, so an unset userData stays unset in the copy.
    if (other.isSetUserData()) {
      // A new list sized to the source, with each element rebuilt through WordLog's copying
      // constructor, so adding to or removing from either list afterwards does not affect the
      // other.
      List<WordLog> __this__userData = new ArrayList<WordLog>(other.userData.size());
      for (WordLog other_element : other.userData) {
        __this__userData.add(new WordLog(other_element));
      }
      this.userData = __this__userData;
    }
    this.word_book_id = other.word_book_id;
    this.wordPlanStartDate = other.wordPlanStartDate;
    this.wordIsLearning = other.wordIsLearning;
    this.wordStudyMode = other.wordStudyMode;
    this.wordPlanEndDate = other.wordPlanEndDate;
    this.wordEveryDayNum = other.wordEveryDayNum;
    this.phrase_book_id = other.phrase_book_id;
    this.phrasePlanStartDate = other.phrasePlanStartDate;
    this.phraseIsLearning = other.phraseIsLearning;
    this.phraseStudyMode = other.phraseStudyMode;
    this.phrasePlanEndDate = other.phrasePlanEndDate;
    this.phraseEveryDayNum = other.phraseEveryDayNum;
  }

  /**
   * Equivalent to the copy constructor; returns a fresh SynData built from this one.
   */
  public SynData deepCopy() {
    return new SynData(this);
  }

  /**
   * Returns the struct toward its starting state. The three book ids go back to -1 and keep
   * whatever isset bits they had, every other primitive is zeroed or set false and marked unset,
   * and userData is dropped to null.
   */
  @Override
  public void clear() {
    this.book_id = -1;

    setPlanStartDateIsSet(false);
    this.planStartDate = 0;
    setPlanEndDateIsSet(false);
    this.planEndDate = 0;
    setLastSynTimeIsSet(false);
    this.lastSynTime = 0;
    this.userData = null;
    this.word_book_id = -1;

    setWordPlanStartDateIsSet(false);
    this.wordPlanStartDate = 0;
    setWordIsLearningIsSet(false);
    this.wordIsLearning = false;
    setWordStudyModeIsSet(false);
    this.wordStudyMode = 0;
    setWordPlanEndDateIsSet(false);
    this.wordPlanEndDate = 0;
    setWordEveryDayNumIsSet(false);
    this.wordEveryDayNum = 0;
    this.phrase_book_id = -1;

    setPhrasePlanStartDateIsSet(false);
    this.phrasePlanStartDate = 0;
    setPhraseIsLearningIsSet(false);
    this.phraseIsLearning = false;
    setPhraseStudyModeIsSet(false);
    this.phraseStudyMode = 0;
    setPhrasePlanEndDateIsSet(false);
    this.phrasePlanEndDate = 0;
    setPhraseEveryDayNumIsSet(false);
    this.phraseEveryDayNum = 0;
  }

  /**
   * Returns the stored value whether or not the field is marked set; callers that must tell a real
   * value from a default should check isSetBook_id first.
   */
  public int getBook_id() {
    return this.book_id;
  }

  /**
   * Stores the value and marks it set in one step, returning this so several setters can be
   * chained on one line.
   */
  public SynData setBook_id(int book_id) {
    this.book_id = book_id;
    setBook_idIsSet(true);
    return this;
  }

  /**
   * Clears only the flag; book_id keeps its current number, and the getter still returns it
   * afterward.
   */
  public void unsetBook_id() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __BOOK_ID_ISSET_ID);
  }

  /** Returns true if field book_id is set (has been assigned a value) and false otherwise */
  public boolean isSetBook_id() {
    // Tests bit 0 of the shared short; every other primitive isSet method works the same way with
    // its own bit number.
    return EncodingUtils.testBit(__isset_bitfield, __BOOK_ID_ISSET_ID);
  }

  /**
   * Sets or clears bit 0 without changing the value; the readers call this with true after storing
   * each decoded value.
   */
  public void setBook_idIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __BOOK_ID_ISSET_ID, value);
  }

  public int getPlanStartDate() {
    return this.planStartDate;
  }

  public SynData setPlanStartDate(int planStartDate) {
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

  public int getPlanEndDate() {
    return this.planEndDate;
  }

  public SynData setPlanEndDate(int planEndDate) {
    this.planEndDate = planEndDate;
    setPlanEndDateIsSet(true);
    return this;
  }

  public void unsetPlanEndDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PLANENDDATE_ISSET_ID);
  }

  /** Returns true if field planEndDate is set (has been assigned a value) and false otherwise */
  public boolean isSetPlanEndDate() {
    return EncodingUtils.testBit(__isset_bitfield, __PLANENDDATE_ISSET_ID);
  }

  public void setPlanEndDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PLANENDDATE_ISSET_ID, value);
  }

  public long getLastSynTime() {
    return this.lastSynTime;
  }

  /**
   * Takes a long because this field is carried as a 64-bit integer on the wire.
   */
  public SynData setLastSynTime(long lastSynTime) {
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

  /**
   * Treats a null list as empty, so callers get 0 instead of a NullPointerException.
   */
  public int getUserDataSize() {
    return (this.userData == null) ? 0 : this.userData.size();
  }

  /**
   * Unlike getUserDataSize, returns null rather than an empty iterator when the list is absent, so
   * callers must check before iterating.
   */
  public Iterator<WordLog> getUserDataIterator() {
    return (this.userData == null) ? null : this.userData.iterator();
  }

  /**
   * Creates the list on first use, which also makes userData count as set; a null element is
   * accepted by ArrayList and stored like any other.
   */
  public void addToUserData(WordLog elem) {
    if (this.userData == null) {
      this.userData = new ArrayList<WordLog>();
    }
    this.userData.add(elem);
  }

  /**
   * Hands out the live list, so changes made through the returned reference change this struct
   * directly.
   */
  public List<WordLog> getUserData() {
    return this.userData;
  }

  /**
   * Stores the caller's list as it is, without copying; passing null is the same as calling
   * unsetUserData.
   */
  public SynData setUserData(List<WordLog> userData) {
    this.userData = userData;
    return this;
  }

  public void unsetUserData() {
    this.userData = null;
  }

  /** Returns true if field userData is set (has been assigned a value) and false otherwise */
  public boolean isSetUserData() {
    // Presence is nullness: an empty but non-null list still counts as set and is still written by
    // both schemes, with a size of 0.
    return this.userData != null;
  }

  /**
   * Only false has an effect, dropping the list; true cannot create a list, so a reader must
   * assign userData before calling this with true.
   */
  public void setUserDataIsSet(boolean value) {
    if (!value) {
      this.userData = null;
    }
  }

  public int getWord_book_id() {
    return this.word_book_id;
  }

  public SynData setWord_book_id(int word_book_id) {
    this.word_book_id = word_book_id;
    setWord_book_idIsSet(true);
    return this;
  }

  public void unsetWord_book_id() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORD_BOOK_ID_ISSET_ID);
  }

  /** Returns true if field word_book_id is set (has been assigned a value) and false otherwise */
  public boolean isSetWord_book_id() {
    return EncodingUtils.testBit(__isset_bitfield, __WORD_BOOK_ID_ISSET_ID);
  }

  public void setWord_book_idIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORD_BOOK_ID_ISSET_ID, value);
  }

  public int getWordPlanStartDate() {
    return this.wordPlanStartDate;
  }

  public SynData setWordPlanStartDate(int wordPlanStartDate) {
    this.wordPlanStartDate = wordPlanStartDate;
    setWordPlanStartDateIsSet(true);
    return this;
  }

  public void unsetWordPlanStartDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDPLANSTARTDATE_ISSET_ID);
  }

  /** Returns true if field wordPlanStartDate is set (has been assigned a value) and false otherwise */
  public boolean isSetWordPlanStartDate() {
    return EncodingUtils.testBit(__isset_bitfield, __WORDPLANSTARTDATE_ISSET_ID);
  }

  public void setWordPlanStartDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDPLANSTARTDATE_ISSET_ID, value);
  }

  /**
   * Named isXxx rather than getXxx because the field is a boolean; like the other getters, it
   * returns false whenever the field has never been assigned.
   */
  public boolean isWordIsLearning() {
    return this.wordIsLearning;
  }

  public SynData setWordIsLearning(boolean wordIsLearning) {
    this.wordIsLearning = wordIsLearning;
    setWordIsLearningIsSet(true);
    return this;
  }

  public void unsetWordIsLearning() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDISLEARNING_ISSET_ID);
  }

  /** Returns true if field wordIsLearning is set (has been assigned a value) and false otherwise */
  public boolean isSetWordIsLearning() {
    return EncodingUtils.testBit(__isset_bitfield, __WORDISLEARNING_ISSET_ID);
  }

  public void setWordIsLearningIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDISLEARNING_ISSET_ID, value);
  }

  public int getWordStudyMode() {
    return this.wordStudyMode;
  }

  public SynData setWordStudyMode(int wordStudyMode) {
    this.wordStudyMode = wordStudyMode;
    setWordStudyModeIsSet(true);
    return this;
  }

  public void unsetWordStudyMode() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDSTUDYMODE_ISSET_ID);
  }

  /** Returns true if field wordStudyMode is set (has been assigned a value) and false otherwise */
  public boolean isSetWordStudyMode() {
    return EncodingUtils.testBit(__isset_bitfield, __WORDSTUDYMODE_ISSET_ID);
  }

  public void setWordStudyModeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDSTUDYMODE_ISSET_ID, value);
  }

  public int getWordPlanEndDate() {
    return this.wordPlanEndDate;
  }

  public SynData setWordPlanEndDate(int wordPlanEndDate) {
    this.wordPlanEndDate = wordPlanEndDate;
    setWordPlanEndDateIsSet(true);
    return this;
  }

  public void unsetWordPlanEndDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDPLANENDDATE_ISSET_ID);
  }

  /** Returns true if field wordPlanEndDate is set (has been assigned a value) and false otherwise */
  public boolean isSetWordPlanEndDate() {
    return EncodingUtils.testBit(__isset_bitfield, __WORDPLANENDDATE_ISSET_ID);
  }

  public void setWordPlanEndDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDPLANENDDATE_ISSET_ID, value);
  }

  public int getWordEveryDayNum() {
    return this.wordEveryDayNum;
  }

  public SynData setWordEveryDayNum(int wordEveryDayNum) {
    this.wordEveryDayNum = wordEveryDayNum;
    setWordEveryDayNumIsSet(true);
    return this;
  }

  public void unsetWordEveryDayNum() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDEVERYDAYNUM_ISSET_ID);
  }

  /** Returns true if field wordEveryDayNum is set (has been assigned a value) and false otherwise */
  public boolean isSetWordEveryDayNum() {
    return EncodingUtils.testBit(__isset_bitfield, __WORDEVERYDAYNUM_ISSET_ID);
  }

  public void setWordEveryDayNumIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDEVERYDAYNUM_ISSET_ID, value);
  }

  public int getPhrase_book_id() {
    return this.phrase_book_id;
  }

  public SynData setPhrase_book_id(int phrase_book_id) {
    this.phrase_book_id = phrase_book_id;
    setPhrase_book_idIsSet(true);
    return this;
  }

  public void unsetPhrase_book_id() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASE_BOOK_ID_ISSET_ID);
  }

  /** Returns true if field phrase_book_id is set (has been assigned a value) and false otherwise */
  public boolean isSetPhrase_book_id() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASE_BOOK_ID_ISSET_ID);
  }

  public void setPhrase_book_idIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASE_BOOK_ID_ISSET_ID, value);
  }

  public int getPhrasePlanStartDate() {
    return this.phrasePlanStartDate;
  }

  public SynData setPhrasePlanStartDate(int phrasePlanStartDate) {
    this.phrasePlanStartDate = phrasePlanStartDate;
    setPhrasePlanStartDateIsSet(true);
    return this;
  }

  public void unsetPhrasePlanStartDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASEPLANSTARTDATE_ISSET_ID);
  }

  /** Returns true if field phrasePlanStartDate is set (has been assigned a value) and false otherwise */
  public boolean isSetPhrasePlanStartDate() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASEPLANSTARTDATE_ISSET_ID);
  }

  public void setPhrasePlanStartDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASEPLANSTARTDATE_ISSET_ID, value);
  }

  public boolean isPhraseIsLearning() {
    return this.phraseIsLearning;
  }

  public SynData setPhraseIsLearning(boolean phraseIsLearning) {
    this.phraseIsLearning = phraseIsLearning;
    setPhraseIsLearningIsSet(true);
    return this;
  }

  public void unsetPhraseIsLearning() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASEISLEARNING_ISSET_ID);
  }

  /** Returns true if field phraseIsLearning is set (has been assigned a value) and false otherwise */
  public boolean isSetPhraseIsLearning() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASEISLEARNING_ISSET_ID);
  }

  public void setPhraseIsLearningIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASEISLEARNING_ISSET_ID, value);
  }

  public int getPhraseStudyMode() {
    return this.phraseStudyMode;
  }

  public SynData setPhraseStudyMode(int phraseStudyMode) {
    this.phraseStudyMode = phraseStudyMode;
    setPhraseStudyModeIsSet(true);
    return this;
  }

  public void unsetPhraseStudyMode() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASESTUDYMODE_ISSET_ID);
  }

  /** Returns true if field phraseStudyMode is set (has been assigned a value) and false otherwise */
  public boolean isSetPhraseStudyMode() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASESTUDYMODE_ISSET_ID);
  }

  public void setPhraseStudyModeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASESTUDYMODE_ISSET_ID, value);
  }

  public int getPhrasePlanEndDate() {
    return this.phrasePlanEndDate;
  }

  public SynData setPhrasePlanEndDate(int phrasePlanEndDate) {
    this.phrasePlanEndDate = phrasePlanEndDate;
    setPhrasePlanEndDateIsSet(true);
    return this;
  }

  public void unsetPhrasePlanEndDate() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASEPLANENDDATE_ISSET_ID);
  }

  /** Returns true if field phrasePlanEndDate is set (has been assigned a value) and false otherwise */
  public boolean isSetPhrasePlanEndDate() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASEPLANENDDATE_ISSET_ID);
  }

  public void setPhrasePlanEndDateIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASEPLANENDDATE_ISSET_ID, value);
  }

  public int getPhraseEveryDayNum() {
    return this.phraseEveryDayNum;
  }

  public SynData setPhraseEveryDayNum(int phraseEveryDayNum) {
    this.phraseEveryDayNum = phraseEveryDayNum;
    setPhraseEveryDayNumIsSet(true);
    return this;
  }

  public void unsetPhraseEveryDayNum() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PHRASEEVERYDAYNUM_ISSET_ID);
  }

  /** Returns true if field phraseEveryDayNum is set (has been assigned a value) and false otherwise */
  public boolean isSetPhraseEveryDayNum() {
    return EncodingUtils.testBit(__isset_bitfield, __PHRASEEVERYDAYNUM_ISSET_ID);
  }

  public void setPhraseEveryDayNumIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PHRASEEVERYDAYNUM_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field: a null value unsets the field, and anything else is cast to the
   * field's boxed type, so passing, say, a Long for BOOK_ID throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case BOOK_ID:
      if (value == null) {
        unsetBook_id();
      } else {
        // Auto-unboxing the Integer here is safe only because the null case was handled just
        // above.
        setBook_id((Integer)value);
      }
      break;

    case PLAN_START_DATE:
      if (value == null) {
        unsetPlanStartDate();
      } else {
        setPlanStartDate((Integer)value);
      }
      break;

    case PLAN_END_DATE:
      if (value == null) {
        unsetPlanEndDate();
      } else {
        setPlanEndDate((Integer)value);
      }
      break;

    case LAST_SYN_TIME:
      if (value == null) {
        unsetLastSynTime();
      } else {
        setLastSynTime((Long)value);
      }
      break;

    case USER_DATA:
      if (value == null) {
        unsetUserData();
      } else {
        // Unchecked cast: a List of another element type is accepted here and only fails later,
        // when an element is used as a WordLog.
        setUserData((List<WordLog>)value);
      }
      break;

    case WORD_BOOK_ID:
      if (value == null) {
        unsetWord_book_id();
      } else {
        setWord_book_id((Integer)value);
      }
      break;

    case WORD_PLAN_START_DATE:
      if (value == null) {
        unsetWordPlanStartDate();
      } else {
        setWordPlanStartDate((Integer)value);
      }
      break;

    case WORD_IS_LEARNING:
      if (value == null) {
        unsetWordIsLearning();
      } else {
        setWordIsLearning((Boolean)value);
      }
      break;

    case WORD_STUDY_MODE:
      if (value == null) {
        unsetWordStudyMode();
      } else {
        setWordStudyMode((Integer)value);
      }
      break;

    case WORD_PLAN_END_DATE:
      if (value == null) {
        unsetWordPlanEndDate();
      } else {
        setWordPlanEndDate((Integer)value);
      }
      break;

    case WORD_EVERY_DAY_NUM:
      if (value == null) {
        unsetWordEveryDayNum();
      } else {
        setWordEveryDayNum((Integer)value);
      }
      break;

    case PHRASE_BOOK_ID:
      if (value == null) {
        unsetPhrase_book_id();
      } else {
        setPhrase_book_id((Integer)value);
      }
      break;

    case PHRASE_PLAN_START_DATE:
      if (value == null) {
        unsetPhrasePlanStartDate();
      } else {
        setPhrasePlanStartDate((Integer)value);
      }
      break;

    case PHRASE_IS_LEARNING:
      if (value == null) {
        unsetPhraseIsLearning();
      } else {
        setPhraseIsLearning((Boolean)value);
      }
      break;

    case PHRASE_STUDY_MODE:
      if (value == null) {
        unsetPhraseStudyMode();
      } else {
        setPhraseStudyMode((Integer)value);
      }
      break;

    case PHRASE_PLAN_END_DATE:
      if (value == null) {
        unsetPhrasePlanEndDate();
      } else {
        setPhrasePlanEndDate((Integer)value);
      }
      break;

    case PHRASE_EVERY_DAY_NUM:
      if (value == null) {
        unsetPhraseEveryDayNum();
      } else {
        setPhraseEveryDayNum((Integer)value);
      }
      break;

    }
  }

  /**
   * Boxes each primitive into its wrapper type, returning the stored value even if the field is
   * unset, for example Integer -1 for BOOK_ID on a fresh instance; USER_DATA returns the live list
   * or null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case BOOK_ID:
      return Integer.valueOf(getBook_id());

    case PLAN_START_DATE:
      return Integer.valueOf(getPlanStartDate());

    case PLAN_END_DATE:
      return Integer.valueOf(getPlanEndDate());

    case LAST_SYN_TIME:
      return Long.valueOf(getLastSynTime());

    case USER_DATA:
      return getUserData();

    case WORD_BOOK_ID:
      return Integer.valueOf(getWord_book_id());

    case WORD_PLAN_START_DATE:
      return Integer.valueOf(getWordPlanStartDate());

    case WORD_IS_LEARNING:
      return Boolean.valueOf(isWordIsLearning());

    case WORD_STUDY_MODE:
      return Integer.valueOf(getWordStudyMode());

    case WORD_PLAN_END_DATE:
      return Integer.valueOf(getWordPlanEndDate());

    case WORD_EVERY_DAY_NUM:
      return Integer.valueOf(getWordEveryDayNum());

    case PHRASE_BOOK_ID:
      return Integer.valueOf(getPhrase_book_id());

    case PHRASE_PLAN_START_DATE:
      return Integer.valueOf(getPhrasePlanStartDate());

    case PHRASE_IS_LEARNING:
      return Boolean.valueOf(isPhraseIsLearning());

    case PHRASE_STUDY_MODE:
      return Integer.valueOf(getPhraseStudyMode());

    case PHRASE_PLAN_END_DATE:
      return Integer.valueOf(getPhrasePlanEndDate());

    case PHRASE_EVERY_DAY_NUM:
      return Integer.valueOf(getPhraseEveryDayNum());

    }
    // Reached only if the switch matched no case; a null field never gets here because switching
    // on a null enum throws NullPointerException first.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null explicitly, so callers get IllegalArgumentException rather than the
    // NullPointerException that switching on null would raise.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case BOOK_ID:
      return isSetBook_id();
    case PLAN_START_DATE:
      return isSetPlanStartDate();
    case PLAN_END_DATE:
      return isSetPlanEndDate();
    case LAST_SYN_TIME:
      return isSetLastSynTime();
    case USER_DATA:
      return isSetUserData();
    case WORD_BOOK_ID:
      return isSetWord_book_id();
    case WORD_PLAN_START_DATE:
      return isSetWordPlanStartDate();
    case WORD_IS_LEARNING:
      return isSetWordIsLearning();
    case WORD_STUDY_MODE:
      return isSetWordStudyMode();
    case WORD_PLAN_END_DATE:
      return isSetWordPlanEndDate();
    case WORD_EVERY_DAY_NUM:
      return isSetWordEveryDayNum();
    case PHRASE_BOOK_ID:
      return isSetPhrase_book_id();
    case PHRASE_PLAN_START_DATE:
      return isSetPhrasePlanStartDate();
    case PHRASE_IS_LEARNING:
      return isSetPhraseIsLearning();
    case PHRASE_STUDY_MODE:
      return isSetPhraseStudyMode();
    case PHRASE_PLAN_END_DATE:
      return isSetPhrasePlanEndDate();
    case PHRASE_EVERY_DAY_NUM:
      return isSetPhraseEveryDayNum();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Accepts any object, so null or non-SynData arguments simply return false before the typed
    // overload is called.
    if (that == null)
      return false;
    if (that instanceof SynData)
      return this.equals((SynData)that);
    return false;
  }

  /**
   * For the sixteen primitives the presence flags are constant true, so those fields are compared
   * by value alone and their isset bits play no part; two instances with equal values but
   * different bitfields are equal here.
   */
  public boolean equals(SynData that) {
    if (that == null)
      return false;

    boolean this_present_book_id = true;
    boolean that_present_book_id = true;
    if (this_present_book_id || that_present_book_id) {
      if (!(this_present_book_id && that_present_book_id))
        return false;
      if (this.book_id != that.book_id)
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

    boolean this_present_planEndDate = true;
    boolean that_present_planEndDate = true;
    if (this_present_planEndDate || that_present_planEndDate) {
      if (!(this_present_planEndDate && that_present_planEndDate))
        return false;
      if (this.planEndDate != that.planEndDate)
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

    // userData presence does count: exactly one null list makes the two structs unequal, and two
    // null lists count as equal on this field.
    boolean this_present_userData = true && this.isSetUserData();
    boolean that_present_userData = true && that.isSetUserData();
    if (this_present_userData || that_present_userData) {
      if (!(this_present_userData && that_present_userData))
        return false;
      // List equality walks the elements in order using WordLog's equals, so the same records in a
      // different order compare unequal.
      if (!this.userData.equals(that.userData))
        return false;
    }

    boolean this_present_word_book_id = true;
    boolean that_present_word_book_id = true;
    if (this_present_word_book_id || that_present_word_book_id) {
      if (!(this_present_word_book_id && that_present_word_book_id))
        return false;
      if (this.word_book_id != that.word_book_id)
        return false;
    }

    boolean this_present_wordPlanStartDate = true;
    boolean that_present_wordPlanStartDate = true;
    if (this_present_wordPlanStartDate || that_present_wordPlanStartDate) {
      if (!(this_present_wordPlanStartDate && that_present_wordPlanStartDate))
        return false;
      if (this.wordPlanStartDate != that.wordPlanStartDate)
        return false;
    }

    boolean this_present_wordIsLearning = true;
    boolean that_present_wordIsLearning = true;
    if (this_present_wordIsLearning || that_present_wordIsLearning) {
      if (!(this_present_wordIsLearning && that_present_wordIsLearning))
        return false;
      if (this.wordIsLearning != that.wordIsLearning)
        return false;
    }

    boolean this_present_wordStudyMode = true;
    boolean that_present_wordStudyMode = true;
    if (this_present_wordStudyMode || that_present_wordStudyMode) {
      if (!(this_present_wordStudyMode && that_present_wordStudyMode))
        return false;
      if (this.wordStudyMode != that.wordStudyMode)
        return false;
    }

    boolean this_present_wordPlanEndDate = true;
    boolean that_present_wordPlanEndDate = true;
    if (this_present_wordPlanEndDate || that_present_wordPlanEndDate) {
      if (!(this_present_wordPlanEndDate && that_present_wordPlanEndDate))
        return false;
      if (this.wordPlanEndDate != that.wordPlanEndDate)
        return false;
    }

    boolean this_present_wordEveryDayNum = true;
    boolean that_present_wordEveryDayNum = true;
    if (this_present_wordEveryDayNum || that_present_wordEveryDayNum) {
      if (!(this_present_wordEveryDayNum && that_present_wordEveryDayNum))
        return false;
      if (this.wordEveryDayNum != that.wordEveryDayNum)
        return false;
    }

    boolean this_present_phrase_book_id = true;
    boolean that_present_phrase_book_id = true;
    if (this_present_phrase_book_id || that_present_phrase_book_id) {
      if (!(this_present_phrase_book_id && that_present_phrase_book_id))
        return false;
      if (this.phrase_book_id != that.phrase_book_id)
        return false;
    }

    boolean this_present_phrasePlanStartDate = true;
    boolean that_present_phrasePlanStartDate = true;
    if (this_present_phrasePlanStartDate || that_present_phrasePlanStartDate) {
      if (!(this_present_phrasePlanStartDate && that_present_phrasePlanStartDate))
        return false;
      if (this.phrasePlanStartDate != that.phrasePlanStartDate)
        return false;
    }

    boolean this_present_phraseIsLearning = true;
    boolean that_present_phraseIsLearning = true;
    if (this_present_phraseIsLearning || that_present_phraseIsLearning) {
      if (!(this_present_phraseIsLearning && that_present_phraseIsLearning))
        return false;
      if (this.phraseIsLearning != that.phraseIsLearning)
        return false;
    }

    boolean this_present_phraseStudyMode = true;
    boolean that_present_phraseStudyMode = true;
    if (this_present_phraseStudyMode || that_present_phraseStudyMode) {
      if (!(this_present_phraseStudyMode && that_present_phraseStudyMode))
        return false;
      if (this.phraseStudyMode != that.phraseStudyMode)
        return false;
    }

    boolean this_present_phrasePlanEndDate = true;
    boolean that_present_phrasePlanEndDate = true;
    if (this_present_phrasePlanEndDate || that_present_phrasePlanEndDate) {
      if (!(this_present_phrasePlanEndDate && that_present_phrasePlanEndDate))
        return false;
      if (this.phrasePlanEndDate != that.phrasePlanEndDate)
        return false;
    }

    boolean this_present_phraseEveryDayNum = true;
    boolean that_present_phraseEveryDayNum = true;
    if (this_present_phraseEveryDayNum || that_present_phraseEveryDayNum) {
      if (!(this_present_phraseEveryDayNum && that_present_phraseEveryDayNum))
        return false;
      if (this.phraseEveryDayNum != that.phraseEveryDayNum)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Collects a presence flag and a boxed value for each field in field order, then hashes that
    // list; a default-constructed instance contributes 33 entries, since the null userData adds
    // only its false flag.
    List<Object> list = new ArrayList<Object>();

    boolean present_book_id = true;
    list.add(present_book_id);
    if (present_book_id)
      list.add(book_id);

    boolean present_planStartDate = true;
    list.add(present_planStartDate);
    if (present_planStartDate)
      list.add(planStartDate);

    boolean present_planEndDate = true;
    list.add(present_planEndDate);
    if (present_planEndDate)
      list.add(planEndDate);

    boolean present_lastSynTime = true;
    list.add(present_lastSynTime);
    if (present_lastSynTime)
      list.add(lastSynTime);

    // Mirrors equals: a null userData adds only false, so two instances that equals treats as
    // equal also produce the same hash.
    boolean present_userData = true && (isSetUserData());
    list.add(present_userData);
    if (present_userData)
      list.add(userData);

    boolean present_word_book_id = true;
    list.add(present_word_book_id);
    if (present_word_book_id)
      list.add(word_book_id);

    boolean present_wordPlanStartDate = true;
    list.add(present_wordPlanStartDate);
    if (present_wordPlanStartDate)
      list.add(wordPlanStartDate);

    boolean present_wordIsLearning = true;
    list.add(present_wordIsLearning);
    if (present_wordIsLearning)
      list.add(wordIsLearning);

    boolean present_wordStudyMode = true;
    list.add(present_wordStudyMode);
    if (present_wordStudyMode)
      list.add(wordStudyMode);

    boolean present_wordPlanEndDate = true;
    list.add(present_wordPlanEndDate);
    if (present_wordPlanEndDate)
      list.add(wordPlanEndDate);

    boolean present_wordEveryDayNum = true;
    list.add(present_wordEveryDayNum);
    if (present_wordEveryDayNum)
      list.add(wordEveryDayNum);

    boolean present_phrase_book_id = true;
    list.add(present_phrase_book_id);
    if (present_phrase_book_id)
      list.add(phrase_book_id);

    boolean present_phrasePlanStartDate = true;
    list.add(present_phrasePlanStartDate);
    if (present_phrasePlanStartDate)
      list.add(phrasePlanStartDate);

    boolean present_phraseIsLearning = true;
    list.add(present_phraseIsLearning);
    if (present_phraseIsLearning)
      list.add(phraseIsLearning);

    boolean present_phraseStudyMode = true;
    list.add(present_phraseStudyMode);
    if (present_phraseStudyMode)
      list.add(phraseStudyMode);

    boolean present_phrasePlanEndDate = true;
    list.add(present_phrasePlanEndDate);
    if (present_phrasePlanEndDate)
      list.add(phrasePlanEndDate);

    boolean present_phraseEveryDayNum = true;
    list.add(present_phraseEveryDayNum);
    if (present_phraseEveryDayNum)
      list.add(phraseEveryDayNum);

    // List.hashCode mixes the entries in order, so swapping two equal-typed values between fields
    // usually changes the hash.
    return list.hashCode();
  }

  @Override
  public int compareTo(SynData other) {
    // Instances of different runtime classes are ordered by class name alone; a null argument
    // throws NullPointerException when getClass is called.
    if (!SynData.class.equals(other.getClass())) {
      return SynData.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Orders first by whether each field is set and then by its value: an unset field gives false,
    // and false.compareTo(true) is -1, so an instance lacking book_id sorts before one that has it
    // regardless of the numbers.
    lastComparison = Boolean.valueOf(isSetBook_id()).compareTo(other.isSetBook_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The value is compared only when both sides are set, since the flag comparison above already
    // returned if the two flags differ.
    if (isSetBook_id()) {
      lastComparison = TBaseHelper.compareTo(this.book_id, other.book_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlanStartDate()).compareTo(other.isSetPlanStartDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlanStartDate()) {
      lastComparison = TBaseHelper.compareTo(this.planStartDate, other.planStartDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlanEndDate()).compareTo(other.isSetPlanEndDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlanEndDate()) {
      lastComparison = TBaseHelper.compareTo(this.planEndDate, other.planEndDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastSynTime()).compareTo(other.isSetLastSynTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastSynTime()) {
      lastComparison = TBaseHelper.compareTo(this.lastSynTime, other.lastSynTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUserData()).compareTo(other.isSetUserData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUserData()) {
      // Delegates list ordering to the Thrift helper, which relies on WordLog being comparable
      // element by element.
      lastComparison = TBaseHelper.compareTo(this.userData, other.userData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWord_book_id()).compareTo(other.isSetWord_book_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWord_book_id()) {
      lastComparison = TBaseHelper.compareTo(this.word_book_id, other.word_book_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWordPlanStartDate()).compareTo(other.isSetWordPlanStartDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWordPlanStartDate()) {
      lastComparison = TBaseHelper.compareTo(this.wordPlanStartDate, other.wordPlanStartDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWordIsLearning()).compareTo(other.isSetWordIsLearning());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWordIsLearning()) {
      lastComparison = TBaseHelper.compareTo(this.wordIsLearning, other.wordIsLearning);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWordStudyMode()).compareTo(other.isSetWordStudyMode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWordStudyMode()) {
      lastComparison = TBaseHelper.compareTo(this.wordStudyMode, other.wordStudyMode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWordPlanEndDate()).compareTo(other.isSetWordPlanEndDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWordPlanEndDate()) {
      lastComparison = TBaseHelper.compareTo(this.wordPlanEndDate, other.wordPlanEndDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetWordEveryDayNum()).compareTo(other.isSetWordEveryDayNum());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetWordEveryDayNum()) {
      lastComparison = TBaseHelper.compareTo(this.wordEveryDayNum, other.wordEveryDayNum);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhrase_book_id()).compareTo(other.isSetPhrase_book_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhrase_book_id()) {
      lastComparison = TBaseHelper.compareTo(this.phrase_book_id, other.phrase_book_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhrasePlanStartDate()).compareTo(other.isSetPhrasePlanStartDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhrasePlanStartDate()) {
      lastComparison = TBaseHelper.compareTo(this.phrasePlanStartDate, other.phrasePlanStartDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhraseIsLearning()).compareTo(other.isSetPhraseIsLearning());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhraseIsLearning()) {
      lastComparison = TBaseHelper.compareTo(this.phraseIsLearning, other.phraseIsLearning);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhraseStudyMode()).compareTo(other.isSetPhraseStudyMode());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhraseStudyMode()) {
      lastComparison = TBaseHelper.compareTo(this.phraseStudyMode, other.phraseStudyMode);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhrasePlanEndDate()).compareTo(other.isSetPhrasePlanEndDate());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhrasePlanEndDate()) {
      lastComparison = TBaseHelper.compareTo(this.phrasePlanEndDate, other.phrasePlanEndDate);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhraseEveryDayNum()).compareTo(other.isSetPhraseEveryDayNum());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhraseEveryDayNum()) {
      lastComparison = TBaseHelper.compareTo(this.phraseEveryDayNum, other.phraseEveryDayNum);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field matches in both isset state and value, which is stricter than
    // equals because it also compares the primitive isset bits.
    return 0;
  }

  /**
   * Thin bridge from TBase to the enum lookup, returning null for unknown ids.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol names its scheme class, and the map yields the matching encoder: a tuple
    // protocol gets the positional reader, other protocols the field-tagged one. A fresh scheme
    // object is built on each call.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    // Same scheme lookup as read, so a struct written through a given protocol type should be read
    // back through the same type.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints every field regardless of isset, so an unset field shows its stored default, such as
    // book_id:-1.
    StringBuilder sb = new StringBuilder("SynData(");
    boolean first = true;

    sb.append("book_id:");
    sb.append(this.book_id);
    // The flag is cleared after the first field, so every later field is preceded by a comma and
    // space.
    first = false;
    if (!first) sb.append(", ");
    sb.append("planStartDate:");
    sb.append(this.planStartDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("planEndDate:");
    sb.append(this.planEndDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("lastSynTime:");
    sb.append(this.lastSynTime);
    first = false;
    if (!first) sb.append(", ");
    sb.append("userData:");
    // The list is printed through its own toString, which in turn relies on WordLog's toString for
    // each element.
    if (this.userData == null) {
      sb.append("null");
    } else {
      sb.append(this.userData);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("word_book_id:");
    sb.append(this.word_book_id);
    first = false;
    if (!first) sb.append(", ");
    sb.append("wordPlanStartDate:");
    sb.append(this.wordPlanStartDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("wordIsLearning:");
    sb.append(this.wordIsLearning);
    first = false;
    if (!first) sb.append(", ");
    sb.append("wordStudyMode:");
    sb.append(this.wordStudyMode);
    first = false;
    if (!first) sb.append(", ");
    sb.append("wordPlanEndDate:");
    sb.append(this.wordPlanEndDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("wordEveryDayNum:");
    sb.append(this.wordEveryDayNum);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phrase_book_id:");
    sb.append(this.phrase_book_id);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phrasePlanStartDate:");
    sb.append(this.phrasePlanStartDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phraseIsLearning:");
    sb.append(this.phraseIsLearning);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phraseStudyMode:");
    sb.append(this.phraseStudyMode);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phrasePlanEndDate:");
    sb.append(this.phrasePlanEndDate);
    first = false;
    if (!first) sb.append(", ");
    sb.append("phraseEveryDayNum:");
    sb.append(this.phraseEveryDayNum);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field has DEFAULT requirement, so there is nothing to enforce here, yet both standard
   * read and write still call this, which keeps a hook in place if a field ever becomes required.
   */
  public void validate() throws TException {
    // no required fields to check
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization encodes the struct with the compact protocol straight onto the object
      // stream instead of writing the Java fields, so the byte format follows the Thrift field ids
      // rather than Java field layout.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Java deserialization does not run the default constructor, so reset the isset flags here.
      __isset_bitfield = 0;
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      // Wraps the Thrift failure so serialization callers see the IOException that readObject's
      // signature permits, with the original kept as its cause.
      throw new java.io.IOException(te);
    }
  }

  /**
   * Builds a new stateless scheme object each time; the schemes map stores this factory rather
   * than a shared scheme instance.
   */
  private static class SynDataStandardSchemeFactory implements SchemeFactory {
    public SynDataStandardScheme getScheme() {
      return new SynDataStandardScheme();
    }
  }

  private static class SynDataStandardScheme extends StandardScheme<SynData> {

    /**
     * Reads tagged fields in any order until a STOP marker. Each known id with the expected wire
     * type is stored and marked set, while an unknown id or a type mismatch is skipped. Fields
     * absent from the stream keep whatever values and bits the struct already had.
     */
    public void read(TProtocol iprot, SynData struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP marks the end of this struct's fields; without this break the loop would read past
        // the struct.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // BOOK_ID
            // Type is checked as well as id, so a field with id 1 but, say, string type is skipped
            // rather than misread as an int.
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.book_id = iprot.readI32();
              struct.setBook_idIsSet(true);
            } else { 
              // Skipping consumes the whole value for its declared type, so the stream stays
              // aligned on the next field.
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
          case 3: // PLAN_END_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.planEndDate = iprot.readI32();
              struct.setPlanEndDateIsSet(true);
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
          case 5: // USER_DATA
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                // Reading the list header yields the element count; the element type in the header
                // is not checked against STRUCT.
                org.apache.thrift.protocol.TList list = iprot.readListBegin();
                // The count from the stream is used as the initial capacity, and any list already
                // in userData is replaced, not appended to.
                struct.userData = new ArrayList<WordLog>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  WordLog element;
                  element = new WordLog();
                  // Each element decodes itself from the same protocol, so WordLog's own reader
                  // consumes exactly its part of the stream.
                  element.read(iprot);
                  struct.userData.add(element);
                }
                iprot.readListEnd();
              }
              // Redundant for the list, since assigning it already made it present, but it keeps
              // the same store-then-mark shape as the primitive cases.
              struct.setUserDataIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // WORD_BOOK_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.word_book_id = iprot.readI32();
              struct.setWord_book_idIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // WORD_PLAN_START_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.wordPlanStartDate = iprot.readI32();
              struct.setWordPlanStartDateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // WORD_IS_LEARNING
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.wordIsLearning = iprot.readBool();
              struct.setWordIsLearningIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // WORD_STUDY_MODE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.wordStudyMode = iprot.readI32();
              struct.setWordStudyModeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // WORD_PLAN_END_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.wordPlanEndDate = iprot.readI32();
              struct.setWordPlanEndDateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // WORD_EVERY_DAY_NUM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.wordEveryDayNum = iprot.readI32();
              struct.setWordEveryDayNumIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // PHRASE_BOOK_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.phrase_book_id = iprot.readI32();
              struct.setPhrase_book_idIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // PHRASE_PLAN_START_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.phrasePlanStartDate = iprot.readI32();
              struct.setPhrasePlanStartDateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // PHRASE_IS_LEARNING
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.phraseIsLearning = iprot.readBool();
              struct.setPhraseIsLearningIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // PHRASE_STUDY_MODE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.phraseStudyMode = iprot.readI32();
              struct.setPhraseStudyModeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 16: // PHRASE_PLAN_END_DATE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.phrasePlanEndDate = iprot.readI32();
              struct.setPhrasePlanEndDateIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 17: // PHRASE_EVERY_DAY_NUM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.phraseEveryDayNum = iprot.readI32();
              struct.setPhraseEveryDayNumIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Ids from a newer or different writer land here and are skipped, so extra fields do not
          // stop the read.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Closes each field, whether it was stored or skipped, before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the whole struct is consumed, so it would see all decoded fields.
      struct.validate();
    }

    /**
     * Writes fields in id order, from 1 to 17, ending with a STOP marker.
     */
    public void write(TProtocol oprot, SynData struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Primitive fields are written unconditionally, ignoring isset, so a receiver using this
      // scheme always gets all sixteen values and marks them all set, including defaults such as
      // -1 or 0.
      oprot.writeFieldBegin(BOOK_ID_FIELD_DESC);
      oprot.writeI32(struct.book_id);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PLAN_START_DATE_FIELD_DESC);
      oprot.writeI32(struct.planStartDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PLAN_END_DATE_FIELD_DESC);
      oprot.writeI32(struct.planEndDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_SYN_TIME_FIELD_DESC);
      oprot.writeI64(struct.lastSynTime);
      oprot.writeFieldEnd();
      // userData is the only field left out when absent: a null list emits no field at all, while
      // an empty list emits a header with size 0.
      if (struct.userData != null) {
        oprot.writeFieldBegin(USER_DATA_FIELD_DESC);
        {
          // The header declares the element type as STRUCT and the current size, and exactly that
          // many elements follow, so the list must not change size while it is being written.
          oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.userData.size()));
          for (WordLog log : struct.userData)
          {
            log.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(WORD_BOOK_ID_FIELD_DESC);
      oprot.writeI32(struct.word_book_id);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(WORD_PLAN_START_DATE_FIELD_DESC);
      oprot.writeI32(struct.wordPlanStartDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(WORD_IS_LEARNING_FIELD_DESC);
      oprot.writeBool(struct.wordIsLearning);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(WORD_STUDY_MODE_FIELD_DESC);
      oprot.writeI32(struct.wordStudyMode);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(WORD_PLAN_END_DATE_FIELD_DESC);
      oprot.writeI32(struct.wordPlanEndDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(WORD_EVERY_DAY_NUM_FIELD_DESC);
      oprot.writeI32(struct.wordEveryDayNum);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_BOOK_ID_FIELD_DESC);
      oprot.writeI32(struct.phrase_book_id);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_PLAN_START_DATE_FIELD_DESC);
      oprot.writeI32(struct.phrasePlanStartDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_IS_LEARNING_FIELD_DESC);
      oprot.writeBool(struct.phraseIsLearning);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_STUDY_MODE_FIELD_DESC);
      oprot.writeI32(struct.phraseStudyMode);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_PLAN_END_DATE_FIELD_DESC);
      oprot.writeI32(struct.phrasePlanEndDate);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PHRASE_EVERY_DAY_NUM_FIELD_DESC);
      oprot.writeI32(struct.phraseEveryDayNum);
      oprot.writeFieldEnd();
      // The STOP marker is what the reader's loop waits for to end the struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class SynDataTupleSchemeFactory implements SchemeFactory {
    public SynDataTupleScheme getScheme() {
      return new SynDataTupleScheme();
    }
  }

  /**
   * Positional encoding with no field ids: a leading mask says which fields follow, and the values
   * then appear in field order. Reader and writer must therefore agree exactly on field order and
   * count.
   */
  private static class SynDataTupleScheme extends TupleScheme<SynData> {

    @Override
    public void write(TProtocol prot, SynData struct) throws TException {
      // The cast is unchecked; a protocol other than TTupleProtocol would fail here with
      // ClassCastException.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Mask bits follow the field order 0 to 16 with userData at bit 4, so the primitive bits
      // from word_book_id on sit one position above their isset ids.
      BitSet optionals = new BitSet();
      if (struct.isSetBook_id()) {
        optionals.set(0);
      }
      if (struct.isSetPlanStartDate()) {
        optionals.set(1);
      }
      if (struct.isSetPlanEndDate()) {
        optionals.set(2);
      }
      if (struct.isSetLastSynTime()) {
        optionals.set(3);
      }
      if (struct.isSetUserData()) {
        // Bit 4 reflects non-null userData, so an empty list still sets the bit and sends a size
        // of 0.
        optionals.set(4);
      }
      if (struct.isSetWord_book_id()) {
        optionals.set(5);
      }
      if (struct.isSetWordPlanStartDate()) {
        optionals.set(6);
      }
      if (struct.isSetWordIsLearning()) {
        optionals.set(7);
      }
      if (struct.isSetWordStudyMode()) {
        optionals.set(8);
      }
      if (struct.isSetWordPlanEndDate()) {
        optionals.set(9);
      }
      if (struct.isSetWordEveryDayNum()) {
        optionals.set(10);
      }
      if (struct.isSetPhrase_book_id()) {
        optionals.set(11);
      }
      if (struct.isSetPhrasePlanStartDate()) {
        optionals.set(12);
      }
      if (struct.isSetPhraseIsLearning()) {
        optionals.set(13);
      }
      if (struct.isSetPhraseStudyMode()) {
        optionals.set(14);
      }
      if (struct.isSetPhrasePlanEndDate()) {
        optionals.set(15);
      }
      if (struct.isSetPhraseEveryDayNum()) {
        optionals.set(16);
      }
      // Always writes all 17 positions. With only setBook_id(5) and setWordIsLearning(true) called
      // on a new instance, bits 0 and 7 are set, and the body that follows is the int 5 then the
      // bool true.
      oprot.writeBitSet(optionals, 17);
      // Each value is written only if its bit was set above, using the same isset test, so the
      // body matches the mask.
      if (struct.isSetBook_id()) {
        oprot.writeI32(struct.book_id);
      }
      if (struct.isSetPlanStartDate()) {
        oprot.writeI32(struct.planStartDate);
      }
      if (struct.isSetPlanEndDate()) {
        oprot.writeI32(struct.planEndDate);
      }
      if (struct.isSetLastSynTime()) {
        oprot.writeI64(struct.lastSynTime);
      }
      if (struct.isSetUserData()) {
        {
          // Only the element count is written, with no element type tag, because both sides
          // already know the elements are WordLog structs.
          oprot.writeI32(struct.userData.size());
          for (WordLog log : struct.userData)
          {
            // Each element writes itself through the same tuple protocol, so WordLog must also use
            // the tuple scheme when reading back.
            log.write(oprot);
          }
        }
      }
      if (struct.isSetWord_book_id()) {
        oprot.writeI32(struct.word_book_id);
      }
      if (struct.isSetWordPlanStartDate()) {
        oprot.writeI32(struct.wordPlanStartDate);
      }
      if (struct.isSetWordIsLearning()) {
        oprot.writeBool(struct.wordIsLearning);
      }
      if (struct.isSetWordStudyMode()) {
        oprot.writeI32(struct.wordStudyMode);
      }
      if (struct.isSetWordPlanEndDate()) {
        oprot.writeI32(struct.wordPlanEndDate);
      }
      if (struct.isSetWordEveryDayNum()) {
        oprot.writeI32(struct.wordEveryDayNum);
      }
      if (struct.isSetPhrase_book_id()) {
        oprot.writeI32(struct.phrase_book_id);
      }
      if (struct.isSetPhrasePlanStartDate()) {
        oprot.writeI32(struct.phrasePlanStartDate);
      }
      if (struct.isSetPhraseIsLearning()) {
        oprot.writeBool(struct.phraseIsLearning);
      }
      if (struct.isSetPhraseStudyMode()) {
        oprot.writeI32(struct.phraseStudyMode);
      }
      if (struct.isSetPhrasePlanEndDate()) {
        oprot.writeI32(struct.phrasePlanEndDate);
      }
      if (struct.isSetPhraseEveryDayNum()) {
        oprot.writeI32(struct.phraseEveryDayNum);
      }
    }

    @Override
    public void read(TProtocol prot, SynData struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads the 17-bit mask first; every later read depends on it, so the mask width must match
      // the writer's.
      BitSet incoming = iprot.readBitSet(17);
      // A cleared bit means no bytes were sent for that field, so the struct's current value and
      // isset bit stay untouched.
      if (incoming.get(0)) {
        struct.book_id = iprot.readI32();
        struct.setBook_idIsSet(true);
      }
      if (incoming.get(1)) {
        struct.planStartDate = iprot.readI32();
        struct.setPlanStartDateIsSet(true);
      }
      if (incoming.get(2)) {
        struct.planEndDate = iprot.readI32();
        struct.setPlanEndDateIsSet(true);
      }
      if (incoming.get(3)) {
        struct.lastSynTime = iprot.readI64();
        struct.setLastSynTimeIsSet(true);
      }
      if (incoming.get(4)) {
        {
          // Builds a list header locally from the bare count, since the tuple form carries no
          // element type on the wire.
          org.apache.thrift.protocol.TList list = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
          // The received count sets the capacity, and the new list replaces any existing userData.
          struct.userData = new ArrayList<WordLog>(list.size);
          for (int i = 0; i < list.size; ++i)
          {
            WordLog element;
            element = new WordLog();
            element.read(iprot);
            struct.userData.add(element);
          }
        }
        // Marks presence after the list is filled, so a failure while reading elements leaves a
        // partly filled list already assigned to userData.
        struct.setUserDataIsSet(true);
      }
      if (incoming.get(5)) {
        struct.word_book_id = iprot.readI32();
        struct.setWord_book_idIsSet(true);
      }
      if (incoming.get(6)) {
        struct.wordPlanStartDate = iprot.readI32();
        struct.setWordPlanStartDateIsSet(true);
      }
      if (incoming.get(7)) {
        struct.wordIsLearning = iprot.readBool();
        struct.setWordIsLearningIsSet(true);
      }
      if (incoming.get(8)) {
        struct.wordStudyMode = iprot.readI32();
        struct.setWordStudyModeIsSet(true);
      }
      if (incoming.get(9)) {
        struct.wordPlanEndDate = iprot.readI32();
        struct.setWordPlanEndDateIsSet(true);
      }
      if (incoming.get(10)) {
        struct.wordEveryDayNum = iprot.readI32();
        struct.setWordEveryDayNumIsSet(true);
      }
      if (incoming.get(11)) {
        struct.phrase_book_id = iprot.readI32();
        struct.setPhrase_book_idIsSet(true);
      }
      if (incoming.get(12)) {
        struct.phrasePlanStartDate = iprot.readI32();
        struct.setPhrasePlanStartDateIsSet(true);
      }
      if (incoming.get(13)) {
        struct.phraseIsLearning = iprot.readBool();
        struct.setPhraseIsLearningIsSet(true);
      }
      if (incoming.get(14)) {
        struct.phraseStudyMode = iprot.readI32();
        struct.setPhraseStudyModeIsSet(true);
      }
      if (incoming.get(15)) {
        struct.phrasePlanEndDate = iprot.readI32();
        struct.setPhrasePlanEndDateIsSet(true);
      }
      // The last bit, 16, corresponds to field id 17. Bits not set here leave phraseEveryDayNum
      // and its flag as they were before the read.
      if (incoming.get(16)) {
        struct.phraseEveryDayNum = iprot.readI32();
        struct.setPhraseEveryDayNumIsSet(true);
      }
    }
  }

}
