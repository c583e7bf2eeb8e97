/*
 * Holds twenty-five numeric counters and times for one record keyed by index_word_id, and moves
 * that record to and from Apache Thrift protocols. Each field has a bit in __isset_bitfield that
 * records whether a value was assigned. The setters, constructors, clear and both readers keep
 * those bits up to date, but writing the public fields directly does not. read and write pick a
 * scheme from the protocol: the standard one sends every field tagged by id, and the tuple one
 * sends a 25-bit presence set followed only by the set values. equals and hashCode compare values
 * alone, while compareTo orders by each field's set bit before its value.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class WordLog implements org.apache.thrift.TBase<WordLog, WordLog._Fields>, java.io.Serializable, Cloneable, Comparable<WordLog> {
  /**
   * Struct descriptor passed to writeStructBegin by the standard scheme. The binary and compact
   * protocols put no struct name on the wire, so this name only matters to protocols that do.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("WordLog");

  /**
   * Each descriptor pairs a wire name, a wire type and a field id. The standard scheme writes the
   * id and type before each value, and its reader matches on the same id and type. Changing an id
   * or a type here therefore breaks reading of data already stored or sent, unless the read
   * switch, _Fields and the isset ids change with it.
   */
  private static final org.apache.thrift.protocol.TField INDEX_WORD_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("index_word_id", org.apache.thrift.protocol.TType.I32, (short)1);
  private static final org.apache.thrift.protocol.TField TIME_SET_FIELD_DESC = new org.apache.thrift.protocol.TField("time_set", org.apache.thrift.protocol.TType.I32, (short)2);
  private static final org.apache.thrift.protocol.TField DEGREE_FM_FIELD_DESC = new org.apache.thrift.protocol.TField("degree_fm", org.apache.thrift.protocol.TType.I32, (short)3);
  private static final org.apache.thrift.protocol.TField VOICE_DEGREE_FM_FIELD_DESC = new org.apache.thrift.protocol.TField("voice_degree_fm", org.apache.thrift.protocol.TType.I32, (short)4);
  private static final org.apache.thrift.protocol.TField LAST_HUANBO_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("last_huanbo_time", org.apache.thrift.protocol.TType.I32, (short)5);
  private static final org.apache.thrift.protocol.TField SENSE_DEGREE_FM_FIELD_DESC = new org.apache.thrift.protocol.TField("sense_degree_fm", org.apache.thrift.protocol.TType.I32, (short)6);
  private static final org.apache.thrift.protocol.TField LAST_TEST_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("last_test_time", org.apache.thrift.protocol.TType.I32, (short)7);
  private static final org.apache.thrift.protocol.TField FORGET_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("forget_time", org.apache.thrift.protocol.TType.I32, (short)8);
  private static final org.apache.thrift.protocol.TField LOCK_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("lock_time", org.apache.thrift.protocol.TType.I32, (short)9);
  private static final org.apache.thrift.protocol.TField NEXT_TEST_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("next_test_time", org.apache.thrift.protocol.TType.I32, (short)10);
  private static final org.apache.thrift.protocol.TField TEST_COUNT_FIELD_DESC = new org.apache.thrift.protocol.TField("test_count", org.apache.thrift.protocol.TType.I32, (short)11);
  private static final org.apache.thrift.protocol.TField DIFFICULTY_FIELD_DESC = new org.apache.thrift.protocol.TField("difficulty", org.apache.thrift.protocol.TType.I32, (short)12);
  private static final org.apache.thrift.protocol.TField SEARCH_SIGN_FIELD_DESC = new org.apache.thrift.protocol.TField("search_sign", org.apache.thrift.protocol.TType.I32, (short)13);
  private static final org.apache.thrift.protocol.TField DIFF_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("diff_time", org.apache.thrift.protocol.TType.I32, (short)14);
  private static final org.apache.thrift.protocol.TField SEARCH_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("search_time", org.apache.thrift.protocol.TType.I32, (short)15);
  /**
   * fm_change_time is the first of four I64 fields; the others are ids 23, 24 and 25. Its Java
   * type is long and both schemes use writeI64 and readI64 for it. If a peer sent it as I32, the
   * standard reader would skip it.
   */
  private static final org.apache.thrift.protocol.TField FM_CHANGE_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("fm_change_time", org.apache.thrift.protocol.TType.I64, (short)16);
  private static final org.apache.thrift.protocol.TField GAME_FIELD_DESC = new org.apache.thrift.protocol.TField("game", org.apache.thrift.protocol.TType.I32, (short)17);
  private static final org.apache.thrift.protocol.TField GAME_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("game_time", org.apache.thrift.protocol.TType.I32, (short)18);
  private static final org.apache.thrift.protocol.TField OLD_FM_FIELD_DESC = new org.apache.thrift.protocol.TField("old_fm", org.apache.thrift.protocol.TType.I32, (short)19);
  private static final org.apache.thrift.protocol.TField KNOW_COUNT_FIELD_DESC = new org.apache.thrift.protocol.TField("know_count", org.apache.thrift.protocol.TType.I32, (short)20);
  private static final org.apache.thrift.protocol.TField UNKNOW_COUNT_FIELD_DESC = new org.apache.thrift.protocol.TField("unknow_count", org.apache.thrift.protocol.TType.I32, (short)21);
  private static final org.apache.thrift.protocol.TField TOO_EASY_COUNT_FIELD_DESC = new org.apache.thrift.protocol.TField("too_easy_count", org.apache.thrift.protocol.TType.I32, (short)22);
  private static final org.apache.thrift.protocol.TField LAST_KNOW_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("last_know_time", org.apache.thrift.protocol.TType.I64, (short)23);
  private static final org.apache.thrift.protocol.TField LAST_UNKNOW_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("last_unknow_time", org.apache.thrift.protocol.TType.I64, (short)24);
  private static final org.apache.thrift.protocol.TField LAST_TOO_EASY_TIME_FIELD_DESC = new org.apache.thrift.protocol.TField("last_too_easy_time", org.apache.thrift.protocol.TType.I64, (short)25);

  /**
   * Maps a scheme class to the factory that builds the matching reader and writer. read and write
   * look it up with protocol.getScheme(). A protocol that reports any other scheme class gets null
   * from get, followed by a NullPointerException. The map is filled once in the static block and
   * only read afterwards.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    // Standard scheme: each field is tagged with its id and type. Protocols that do not override
    // getScheme, such as the binary and compact ones, use this scheme.
    schemes.put(StandardScheme.class, new WordLogStandardSchemeFactory());
    // Tuple scheme: chosen when the protocol is a TTupleProtocol. It sends no ids or types, so
    // both sides must share this exact field list and order.
    schemes.put(TupleScheme.class, new WordLogTupleSchemeFactory());
  }

  /**
   * The values are public primitives, so code can assign them directly. Doing so leaves the
   * matching __isset_bitfield bit unchanged. The tuple writer and compareTo then still treat the
   * field as unset unless a setter or the matching setXIsSet(true) is also called. An unset field
   * still holds a number, which is 0 after construction or clear.
   */
  public int index_word_id;
  public int time_set;
  public int degree_fm;
  public int voice_degree_fm;
  public int last_huanbo_time;
  public int sense_degree_fm;
  public int last_test_time;
  public int forget_time;
  public int lock_time;
  public int next_test_time;
  public int test_count;
  public int difficulty;
  public int search_sign;
  public int diff_time;
  public int search_time;
  /**
   * fm_change_time, last_know_time, last_unknow_time and last_too_easy_time are the only long
   * fields; every other field is an int.
   */
  public long fm_change_time;
  public int game;
  public int game_time;
  public int old_fm;
  public int know_count;
  public int unknow_count;
  public int too_easy_count;
  public long last_know_time;
  public long last_unknow_time;
  public long last_too_easy_time;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant carries the wire id used by the standard scheme and the wire name used as the
     * key for findByName. Both must match the field descriptor of the same name above.
     */
    INDEX_WORD_ID((short)1, "index_word_id"),
    TIME_SET((short)2, "time_set"),
    DEGREE_FM((short)3, "degree_fm"),
    VOICE_DEGREE_FM((short)4, "voice_degree_fm"),
    LAST_HUANBO_TIME((short)5, "last_huanbo_time"),
    SENSE_DEGREE_FM((short)6, "sense_degree_fm"),
    LAST_TEST_TIME((short)7, "last_test_time"),
    FORGET_TIME((short)8, "forget_time"),
    LOCK_TIME((short)9, "lock_time"),
    NEXT_TEST_TIME((short)10, "next_test_time"),
    TEST_COUNT((short)11, "test_count"),
    DIFFICULTY((short)12, "difficulty"),
    SEARCH_SIGN((short)13, "search_sign"),
    DIFF_TIME((short)14, "diff_time"),
    SEARCH_TIME((short)15, "search_time"),
    FM_CHANGE_TIME((short)16, "fm_change_time"),
    GAME((short)17, "game"),
    GAME_TIME((short)18, "game_time"),
    OLD_FM((short)19, "old_fm"),
    KNOW_COUNT((short)20, "know_count"),
    UNKNOW_COUNT((short)21, "unknow_count"),
    TOO_EASY_COUNT((short)22, "too_easy_count"),
    LAST_KNOW_TIME((short)23, "last_know_time"),
    LAST_UNKNOW_TIME((short)24, "last_unknow_time"),
    LAST_TOO_EASY_TIME((short)25, "last_too_easy_time");

    /**
     * Index from wire name to constant, filled once in the static block below. Lookups are exact
     * and case-sensitive: "index_word_id" finds INDEX_WORD_ID, but "INDEX_WORD_ID" finds nothing.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf visits the constants in declaration order. Since all 25 names differ, no
      // entry overwrites another and the map ends with 25 entries.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids 1 to 25 map one to one onto the constants. Any other id, including 0, negative ids and
      // 26 or more, falls to the default and yields null. fieldForId passes this result straight
      // through.
      switch(fieldId) {
        case 1: // INDEX_WORD_ID
          return INDEX_WORD_ID;
        case 2: // TIME_SET
          return TIME_SET;
        case 3: // DEGREE_FM
          return DEGREE_FM;
        case 4: // VOICE_DEGREE_FM
          return VOICE_DEGREE_FM;
        case 5: // LAST_HUANBO_TIME
          return LAST_HUANBO_TIME;
        case 6: // SENSE_DEGREE_FM
          return SENSE_DEGREE_FM;
        case 7: // LAST_TEST_TIME
          return LAST_TEST_TIME;
        case 8: // FORGET_TIME
          return FORGET_TIME;
        case 9: // LOCK_TIME
          return LOCK_TIME;
        case 10: // NEXT_TEST_TIME
          return NEXT_TEST_TIME;
        case 11: // TEST_COUNT
          return TEST_COUNT;
        case 12: // DIFFICULTY
          return DIFFICULTY;
        case 13: // SEARCH_SIGN
          return SEARCH_SIGN;
        case 14: // DIFF_TIME
          return DIFF_TIME;
        case 15: // SEARCH_TIME
          return SEARCH_TIME;
        case 16: // FM_CHANGE_TIME
          return FM_CHANGE_TIME;
        case 17: // GAME
          return GAME;
        case 18: // GAME_TIME
          return GAME_TIME;
        case 19: // OLD_FM
          return OLD_FM;
        case 20: // KNOW_COUNT
          return KNOW_COUNT;
        case 21: // UNKNOW_COUNT
          return UNKNOW_COUNT;
        case 22: // TOO_EASY_COUNT
          return TOO_EASY_COUNT;
        case 23: // LAST_KNOW_TIME
          return LAST_KNOW_TIME;
        case 24: // LAST_UNKNOW_TIME
          return LAST_UNKNOW_TIME;
        case 25: // LAST_TOO_EASY_TIME
          return LAST_TOO_EASY_TIME;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId, but a miss becomes an exception instead of a null.
      _Fields fields = findByThriftId(fieldId);
      // The message names the id, for example 26 gives "Field 26 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Returns null for an unknown name, and also for a null name, because the map holds no null
      // key.
      return byName.get(name);
    }

    /**
     * _thriftId must equal the id in the field descriptor of the same name, and _fieldName its
     * wire name. Changing one without the other makes findByThriftId and the schemes disagree.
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
  private static final int __INDEX_WORD_ID_ISSET_ID = 0;
  /**
   * Each isset id is the field's wire id minus one. It is also the bit index the tuple scheme uses
   * in its presence set. For example, fm_change_time has wire id 16, isset id 15 and tuple bit 15.
   * With 25 fields the highest bit is 24, which fits in the 32-bit int below.
   */
  private static final int __TIME_SET_ISSET_ID = 1;
  private static final int __DEGREE_FM_ISSET_ID = 2;
  private static final int __VOICE_DEGREE_FM_ISSET_ID = 3;
  private static final int __LAST_HUANBO_TIME_ISSET_ID = 4;
  private static final int __SENSE_DEGREE_FM_ISSET_ID = 5;
  private static final int __LAST_TEST_TIME_ISSET_ID = 6;
  private static final int __FORGET_TIME_ISSET_ID = 7;
  private static final int __LOCK_TIME_ISSET_ID = 8;
  private static final int __NEXT_TEST_TIME_ISSET_ID = 9;
  private static final int __TEST_COUNT_ISSET_ID = 10;
  private static final int __DIFFICULTY_ISSET_ID = 11;
  private static final int __SEARCH_SIGN_ISSET_ID = 12;
  private static final int __DIFF_TIME_ISSET_ID = 13;
  private static final int __SEARCH_TIME_ISSET_ID = 14;
  private static final int __FM_CHANGE_TIME_ISSET_ID = 15;
  private static final int __GAME_ISSET_ID = 16;
  private static final int __GAME_TIME_ISSET_ID = 17;
  private static final int __OLD_FM_ISSET_ID = 18;
  private static final int __KNOW_COUNT_ISSET_ID = 19;
  private static final int __UNKNOW_COUNT_ISSET_ID = 20;
  private static final int __TOO_EASY_COUNT_ISSET_ID = 21;
  private static final int __LAST_KNOW_TIME_ISSET_ID = 22;
  private static final int __LAST_UNKNOW_TIME_ISSET_ID = 23;
  private static final int __LAST_TOO_EASY_TIME_ISSET_ID = 24;
  /**
   * One bit per field; bit n is raised while the field with isset id n holds an assigned value. It
   * starts at 0, so a new WordLog has every field unset. The copy constructor copies it whole, and
   * clear and readObject reset it. Example: after setIndex_word_id(5) and setFm_change_time(1L) it
   * is 1 + 32768 = 32769.
   */
  private int __isset_bitfield = 0;
  /**
   * Per-field requirement and type information keyed by _Fields. It is filled in the static block
   * and then wrapped read-only.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in constant order, so iterating metaDataMap visits the fields in id
    // order 1 to 25.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Every field uses the DEFAULT requirement, neither required nor optional. That is why
    // validate has nothing to check and why the standard writer sends every field.
    tmpMap.put(_Fields.INDEX_WORD_ID, new FieldMetaData("index_word_id", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.TIME_SET, new FieldMetaData("time_set", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DEGREE_FM, new FieldMetaData("degree_fm", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.VOICE_DEGREE_FM, new FieldMetaData("voice_degree_fm", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.LAST_HUANBO_TIME, new FieldMetaData("last_huanbo_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.SENSE_DEGREE_FM, new FieldMetaData("sense_degree_fm", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.LAST_TEST_TIME, new FieldMetaData("last_test_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.FORGET_TIME, new FieldMetaData("forget_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.LOCK_TIME, new FieldMetaData("lock_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.NEXT_TEST_TIME, new FieldMetaData("next_test_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.TEST_COUNT, new FieldMetaData("test_count", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DIFFICULTY, new FieldMetaData("difficulty", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.SEARCH_SIGN, new FieldMetaData("search_sign", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.DIFF_TIME, new FieldMetaData("diff_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.SEARCH_TIME, new FieldMetaData("search_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    // These types must agree with the field descriptors and the Java field types. fm_change_time
    // and the three last_*_time entries below are the only I64 ones.
    tmpMap.put(_Fields.FM_CHANGE_TIME, new FieldMetaData("fm_change_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.GAME, new FieldMetaData("game", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.GAME_TIME, new FieldMetaData("game_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.OLD_FM, new FieldMetaData("old_fm", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.KNOW_COUNT, new FieldMetaData("know_count", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.UNKNOW_COUNT, new FieldMetaData("unknow_count", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.TOO_EASY_COUNT, new FieldMetaData("too_easy_count", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.LAST_KNOW_TIME, new FieldMetaData("last_know_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.LAST_UNKNOW_TIME, new FieldMetaData("last_unknow_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    tmpMap.put(_Fields.LAST_TOO_EASY_TIME, new FieldMetaData("last_too_easy_time", org.apache.thrift.TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I64)));
    // Wrapped unmodifiable so that no caller can change the shared static map after class
    // initialisation.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under WordLog.class in the library's global registry, where
    // FieldMetaData.getStructMetaDataMap(WordLog.class) returns it.
    FieldMetaData.addStructMetaDataMap(WordLog.class, metaDataMap);
  }

  /**
   * Leaves every value at 0 and every set bit clear. Fields become set only through setters,
   * setFieldValue, setXIsSet(true) or a read.
   */
  public WordLog() {
  }

  /**
   * Takes all 25 values in wire id order. Each int argument must line up with its parameter
   * position, because the compiler cannot catch two swapped int values.
   */
  public WordLog(
    int index_word_id,
    int time_set,
    int degree_fm,
    int voice_degree_fm,
    int last_huanbo_time,
    int sense_degree_fm,
    int last_test_time,
    int forget_time,
    int lock_time,
    int next_test_time,
    int test_count,
    int difficulty,
    int search_sign,
    int diff_time,
    int search_time,
    long fm_change_time,
    int game,
    int game_time,
    int old_fm,
    int know_count,
    int unknow_count,
    int too_easy_count,
    long last_know_time,
    long last_unknow_time,
    long last_too_easy_time)
  {
    // this() runs the empty constructor, which does nothing, so the assignments below alone
    // determine the state.
    this();
    // Each assignment is followed by raising its set bit. After the last one __isset_bitfield is
    // 33554431 (all 25 bits), and the tuple writer sends every value.
    this.index_word_id = index_word_id;
    setIndex_word_idIsSet(true);
    this.time_set = time_set;
    setTime_setIsSet(true);
    this.degree_fm = degree_fm;
    setDegree_fmIsSet(true);
    this.voice_degree_fm = voice_degree_fm;
    setVoice_degree_fmIsSet(true);
    this.last_huanbo_time = last_huanbo_time;
    setLast_huanbo_timeIsSet(true);
    this.sense_degree_fm = sense_degree_fm;
    setSense_degree_fmIsSet(true);
    this.last_test_time = last_test_time;
    setLast_test_timeIsSet(true);
    this.forget_time = forget_time;
    setForget_timeIsSet(true);
    this.lock_time = lock_time;
    setLock_timeIsSet(true);
    this.next_test_time = next_test_time;
    setNext_test_timeIsSet(true);
    this.test_count = test_count;
    setTest_countIsSet(true);
    this.difficulty = difficulty;
    setDifficultyIsSet(true);
    this.search_sign = search_sign;
    setSearch_signIsSet(true);
    this.diff_time = diff_time;
    setDiff_timeIsSet(true);
    this.search_time = search_time;
    setSearch_timeIsSet(true);
    this.fm_change_time = fm_change_time;
    setFm_change_timeIsSet(true);
    this.game = game;
    setGameIsSet(true);
    this.game_time = game_time;
    setGame_timeIsSet(true);
    this.old_fm = old_fm;
    setOld_fmIsSet(true);
    this.know_count = know_count;
    setKnow_countIsSet(true);
    this.unknow_count = unknow_count;
    setUnknow_countIsSet(true);
    this.too_easy_count = too_easy_count;
    setToo_easy_countIsSet(true);
    this.last_know_time = last_know_time;
    setLast_know_timeIsSet(true);
    this.last_unknow_time = last_unknow_time;
    setLast_unknow_timeIsSet(true);
    this.last_too_easy_time = last_too_easy_time;
    setLast_too_easy_timeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public WordLog(WordLog other) {
    // Copies the set bits first and then each value. All 25 fields are primitives, so the copy
    // shares no state with other, and later changes to either object do not show in the other.
    __isset_bitfield = other.__isset_bitfield;
    this.index_word_id = other.index_word_id;
    this.time_set = other.time_set;
    this.degree_fm = other.degree_fm;
    this.voice_degree_fm = other.voice_degree_fm;
    this.last_huanbo_time = other.last_huanbo_time;
    this.sense_degree_fm = other.sense_degree_fm;
    this.last_test_time = other.last_test_time;
    this.forget_time = other.forget_time;
    this.lock_time = other.lock_time;
    this.next_test_time = other.next_test_time;
    this.test_count = other.test_count;
    this.difficulty = other.difficulty;
    this.search_sign = other.search_sign;
    this.diff_time = other.diff_time;
    this.search_time = other.search_time;
    this.fm_change_time = other.fm_change_time;
    this.game = other.game;
    this.game_time = other.game_time;
    this.old_fm = other.old_fm;
    this.know_count = other.know_count;
    this.unknow_count = other.unknow_count;
    this.too_easy_count = other.too_easy_count;
    this.last_know_time = other.last_know_time;
    this.last_unknow_time = other.last_unknow_time;
    this.last_too_easy_time = other.last_too_easy_time;
  }

  /**
   * Delegates to the copy constructor, so the copy has the same values and the same set bits and
   * compares equal with compareTo returning 0.
   */
  public WordLog deepCopy() {
    return new WordLog(this);
  }

  @Override
  public void clear() {
    // Drops each set bit and zeroes each value, leaving the same state as new WordLog().
    // Afterwards toString shows all zeros and the tuple writer sends an empty presence set with no
    // values.
    setIndex_word_idIsSet(false);
    this.index_word_id = 0;
    setTime_setIsSet(false);
    this.time_set = 0;
    setDegree_fmIsSet(false);
    this.degree_fm = 0;
    setVoice_degree_fmIsSet(false);
    this.voice_degree_fm = 0;
    setLast_huanbo_timeIsSet(false);
    this.last_huanbo_time = 0;
    setSense_degree_fmIsSet(false);
    this.sense_degree_fm = 0;
    setLast_test_timeIsSet(false);
    this.last_test_time = 0;
    setForget_timeIsSet(false);
    this.forget_time = 0;
    setLock_timeIsSet(false);
    this.lock_time = 0;
    setNext_test_timeIsSet(false);
    this.next_test_time = 0;
    setTest_countIsSet(false);
    this.test_count = 0;
    setDifficultyIsSet(false);
    this.difficulty = 0;
    setSearch_signIsSet(false);
    this.search_sign = 0;
    setDiff_timeIsSet(false);
    this.diff_time = 0;
    setSearch_timeIsSet(false);
    this.search_time = 0;
    setFm_change_timeIsSet(false);
    this.fm_change_time = 0;
    setGameIsSet(false);
    this.game = 0;
    setGame_timeIsSet(false);
    this.game_time = 0;
    setOld_fmIsSet(false);
    this.old_fm = 0;
    setKnow_countIsSet(false);
    this.know_count = 0;
    setUnknow_countIsSet(false);
    this.unknow_count = 0;
    setToo_easy_countIsSet(false);
    this.too_easy_count = 0;
    setLast_know_timeIsSet(false);
    this.last_know_time = 0;
    setLast_unknow_timeIsSet(false);
    this.last_unknow_time = 0;
    setLast_too_easy_timeIsSet(false);
    this.last_too_easy_time = 0;
  }

  /**
   * Returns the stored value whether or not it is set. After unsetIndex_word_id the old number is
   * still returned, so callers that care must check isSetIndex_word_id.
   */
  public int getIndex_word_id() {
    return this.index_word_id;
  }

  /**
   * Assigns the value and marks the field set, then returns this so calls can be chained, for
   * example new WordLog().setIndex_word_id(7).setTime_set(3).
   */
  public WordLog setIndex_word_id(int index_word_id) {
    this.index_word_id = index_word_id;
    setIndex_word_idIsSet(true);
    return this;
  }

  public void unsetIndex_word_id() {
    // Clears only the bit and leaves the int value as it was, unlike clear, which also zeroes it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __INDEX_WORD_ID_ISSET_ID);
  }

  /** Returns true if field index_word_id is set (has been assigned a value) and false otherwise */
  public boolean isSetIndex_word_id() {
    // Tests bit 0, which only the setter, setIndex_word_idIsSet, the constructors, clear and the
    // readers change.
    return EncodingUtils.testBit(__isset_bitfield, __INDEX_WORD_ID_ISSET_ID);
  }

  public void setIndex_word_idIsSet(boolean value) {
    // setBit raises or drops bit 0 according to value and leaves the other 24 bits untouched.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __INDEX_WORD_ID_ISSET_ID, value);
  }

  public int getTime_set() {
    return this.time_set;
  }

  public WordLog setTime_set(int time_set) {
    this.time_set = time_set;
    // time_set uses isset bit 1, so setting only it on a new instance leaves __isset_bitfield at
    // 2.
    setTime_setIsSet(true);
    return this;
  }

  public void unsetTime_set() {
    // The value stays in time_set; only isSetTime_set changes to false.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIME_SET_ISSET_ID);
  }

  /** Returns true if field time_set is set (has been assigned a value) and false otherwise */
  public boolean isSetTime_set() {
    return EncodingUtils.testBit(__isset_bitfield, __TIME_SET_ISSET_ID);
  }

  public void setTime_setIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIME_SET_ISSET_ID, value);
  }

  public int getDegree_fm() {
    return this.degree_fm;
  }

  public WordLog setDegree_fm(int degree_fm) {
    this.degree_fm = degree_fm;
    // degree_fm uses isset bit 2, which is worth 4 in __isset_bitfield.
    setDegree_fmIsSet(true);
    return this;
  }

  public void unsetDegree_fm() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DEGREE_FM_ISSET_ID);
  }

  /** Returns true if field degree_fm is set (has been assigned a value) and false otherwise */
  public boolean isSetDegree_fm() {
    return EncodingUtils.testBit(__isset_bitfield, __DEGREE_FM_ISSET_ID);
  }

  public void setDegree_fmIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DEGREE_FM_ISSET_ID, value);
  }

  public int getVoice_degree_fm() {
    return this.voice_degree_fm;
  }

  public WordLog setVoice_degree_fm(int voice_degree_fm) {
    this.voice_degree_fm = voice_degree_fm;
    // voice_degree_fm uses isset bit 3, worth 8. It is stored independently of degree_fm and
    // sense_degree_fm; setting one does not change the others.
    setVoice_degree_fmIsSet(true);
    return this;
  }

  public void unsetVoice_degree_fm() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VOICE_DEGREE_FM_ISSET_ID);
  }

  /** Returns true if field voice_degree_fm is set (has been assigned a value) and false otherwise */
  public boolean isSetVoice_degree_fm() {
    return EncodingUtils.testBit(__isset_bitfield, __VOICE_DEGREE_FM_ISSET_ID);
  }

  public void setVoice_degree_fmIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VOICE_DEGREE_FM_ISSET_ID, value);
  }

  public int getLast_huanbo_time() {
    return this.last_huanbo_time;
  }

  public WordLog setLast_huanbo_time(int last_huanbo_time) {
    this.last_huanbo_time = last_huanbo_time;
    // last_huanbo_time uses isset bit 4, worth 16, and is stored as an int.
    setLast_huanbo_timeIsSet(true);
    return this;
  }

  public void unsetLast_huanbo_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_HUANBO_TIME_ISSET_ID);
  }

  /** Returns true if field last_huanbo_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_huanbo_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_HUANBO_TIME_ISSET_ID);
  }

  public void setLast_huanbo_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_HUANBO_TIME_ISSET_ID, value);
  }

  public int getSense_degree_fm() {
    return this.sense_degree_fm;
  }

  public WordLog setSense_degree_fm(int sense_degree_fm) {
    this.sense_degree_fm = sense_degree_fm;
    // sense_degree_fm uses isset bit 5, worth 32.
    setSense_degree_fmIsSet(true);
    return this;
  }

  public void unsetSense_degree_fm() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SENSE_DEGREE_FM_ISSET_ID);
  }

  /** Returns true if field sense_degree_fm is set (has been assigned a value) and false otherwise */
  public boolean isSetSense_degree_fm() {
    return EncodingUtils.testBit(__isset_bitfield, __SENSE_DEGREE_FM_ISSET_ID);
  }

  public void setSense_degree_fmIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SENSE_DEGREE_FM_ISSET_ID, value);
  }

  public int getLast_test_time() {
    return this.last_test_time;
  }

  public WordLog setLast_test_time(int last_test_time) {
    this.last_test_time = last_test_time;
    // last_test_time uses isset bit 6, worth 64. It is an int, unlike last_know_time, which is a
    // long.
    setLast_test_timeIsSet(true);
    return this;
  }

  public void unsetLast_test_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID);
  }

  /** Returns true if field last_test_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_test_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID);
  }

  public void setLast_test_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_TEST_TIME_ISSET_ID, value);
  }

  public int getForget_time() {
    return this.forget_time;
  }

  public WordLog setForget_time(int forget_time) {
    this.forget_time = forget_time;
    // forget_time uses isset bit 7, worth 128. Together with bits 0 to 6 that fills the lowest
    // byte: all eight set gives 255.
    setForget_timeIsSet(true);
    return this;
  }

  public void unsetForget_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __FORGET_TIME_ISSET_ID);
  }

  /** Returns true if field forget_time is set (has been assigned a value) and false otherwise */
  public boolean isSetForget_time() {
    return EncodingUtils.testBit(__isset_bitfield, __FORGET_TIME_ISSET_ID);
  }

  public void setForget_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __FORGET_TIME_ISSET_ID, value);
  }

  public int getLock_time() {
    return this.lock_time;
  }

  public WordLog setLock_time(int lock_time) {
    this.lock_time = lock_time;
    // lock_time uses isset bit 8, worth 256.
    setLock_timeIsSet(true);
    return this;
  }

  public void unsetLock_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LOCK_TIME_ISSET_ID);
  }

  /** Returns true if field lock_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLock_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LOCK_TIME_ISSET_ID);
  }

  public void setLock_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LOCK_TIME_ISSET_ID, value);
  }

  public int getNext_test_time() {
    return this.next_test_time;
  }

  public WordLog setNext_test_time(int next_test_time) {
    this.next_test_time = next_test_time;
    // next_test_time uses isset bit 9, worth 512.
    setNext_test_timeIsSet(true);
    return this;
  }

  public void unsetNext_test_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NEXT_TEST_TIME_ISSET_ID);
  }

  /** Returns true if field next_test_time is set (has been assigned a value) and false otherwise */
  public boolean isSetNext_test_time() {
    return EncodingUtils.testBit(__isset_bitfield, __NEXT_TEST_TIME_ISSET_ID);
  }

  public void setNext_test_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NEXT_TEST_TIME_ISSET_ID, value);
  }

  public int getTest_count() {
    return this.test_count;
  }

  public WordLog setTest_count(int test_count) {
    this.test_count = test_count;
    // test_count uses isset bit 10, worth 1024. Nothing in this class increments it; callers
    // supply the whole count.
    setTest_countIsSet(true);
    return this;
  }

  public void unsetTest_count() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TEST_COUNT_ISSET_ID);
  }

  /** Returns true if field test_count is set (has been assigned a value) and false otherwise */
  public boolean isSetTest_count() {
    return EncodingUtils.testBit(__isset_bitfield, __TEST_COUNT_ISSET_ID);
  }

  public void setTest_countIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TEST_COUNT_ISSET_ID, value);
  }

  public int getDifficulty() {
    return this.difficulty;
  }

  public WordLog setDifficulty(int difficulty) {
    this.difficulty = difficulty;
    // difficulty uses isset bit 11, worth 2048.
    setDifficultyIsSet(true);
    return this;
  }

  public void unsetDifficulty() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DIFFICULTY_ISSET_ID);
  }

  /** Returns true if field difficulty is set (has been assigned a value) and false otherwise */
  public boolean isSetDifficulty() {
    return EncodingUtils.testBit(__isset_bitfield, __DIFFICULTY_ISSET_ID);
  }

  public void setDifficultyIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DIFFICULTY_ISSET_ID, value);
  }

  public int getSearch_sign() {
    return this.search_sign;
  }

  public WordLog setSearch_sign(int search_sign) {
    this.search_sign = search_sign;
    // search_sign uses isset bit 12, worth 4096.
    setSearch_signIsSet(true);
    return this;
  }

  public void unsetSearch_sign() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SEARCH_SIGN_ISSET_ID);
  }

  /** Returns true if field search_sign is set (has been assigned a value) and false otherwise */
  public boolean isSetSearch_sign() {
    return EncodingUtils.testBit(__isset_bitfield, __SEARCH_SIGN_ISSET_ID);
  }

  public void setSearch_signIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SEARCH_SIGN_ISSET_ID, value);
  }

  public int getDiff_time() {
    return this.diff_time;
  }

  public WordLog setDiff_time(int diff_time) {
    this.diff_time = diff_time;
    // diff_time uses isset bit 13, worth 8192.
    setDiff_timeIsSet(true);
    return this;
  }

  public void unsetDiff_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DIFF_TIME_ISSET_ID);
  }

  /** Returns true if field diff_time is set (has been assigned a value) and false otherwise */
  public boolean isSetDiff_time() {
    return EncodingUtils.testBit(__isset_bitfield, __DIFF_TIME_ISSET_ID);
  }

  public void setDiff_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DIFF_TIME_ISSET_ID, value);
  }

  public int getSearch_time() {
    return this.search_time;
  }

  public WordLog setSearch_time(int search_time) {
    this.search_time = search_time;
    // search_time uses isset bit 14, worth 16384. It is an int, while fm_change_time next to it is
    // a long.
    setSearch_timeIsSet(true);
    return this;
  }

  public void unsetSearch_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SEARCH_TIME_ISSET_ID);
  }

  /** Returns true if field search_time is set (has been assigned a value) and false otherwise */
  public boolean isSetSearch_time() {
    return EncodingUtils.testBit(__isset_bitfield, __SEARCH_TIME_ISSET_ID);
  }

  public void setSearch_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SEARCH_TIME_ISSET_ID, value);
  }

  public long getFm_change_time() {
    return this.fm_change_time;
  }

  public WordLog setFm_change_time(long fm_change_time) {
    this.fm_change_time = fm_change_time;
    // fm_change_time uses isset bit 15, worth 32768. The value is a full 64-bit long.
    setFm_change_timeIsSet(true);
    return this;
  }

  public void unsetFm_change_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __FM_CHANGE_TIME_ISSET_ID);
  }

  /** Returns true if field fm_change_time is set (has been assigned a value) and false otherwise */
  public boolean isSetFm_change_time() {
    return EncodingUtils.testBit(__isset_bitfield, __FM_CHANGE_TIME_ISSET_ID);
  }

  public void setFm_change_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __FM_CHANGE_TIME_ISSET_ID, value);
  }

  public int getGame() {
    return this.game;
  }

  public WordLog setGame(int game) {
    this.game = game;
    // game uses isset bit 16, worth 65536.
    setGameIsSet(true);
    return this;
  }

  public void unsetGame() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __GAME_ISSET_ID);
  }

  /** Returns true if field game is set (has been assigned a value) and false otherwise */
  public boolean isSetGame() {
    return EncodingUtils.testBit(__isset_bitfield, __GAME_ISSET_ID);
  }

  public void setGameIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __GAME_ISSET_ID, value);
  }

  public int getGame_time() {
    return this.game_time;
  }

  public WordLog setGame_time(int game_time) {
    this.game_time = game_time;
    // game_time uses isset bit 17, worth 131072.
    setGame_timeIsSet(true);
    return this;
  }

  public void unsetGame_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __GAME_TIME_ISSET_ID);
  }

  /** Returns true if field game_time is set (has been assigned a value) and false otherwise */
  public boolean isSetGame_time() {
    return EncodingUtils.testBit(__isset_bitfield, __GAME_TIME_ISSET_ID);
  }

  public void setGame_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __GAME_TIME_ISSET_ID, value);
  }

  public int getOld_fm() {
    return this.old_fm;
  }

  public WordLog setOld_fm(int old_fm) {
    this.old_fm = old_fm;
    // old_fm uses isset bit 18, worth 262144. It is not filled from degree_fm or any other field
    // by this class.
    setOld_fmIsSet(true);
    return this;
  }

  public void unsetOld_fm() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __OLD_FM_ISSET_ID);
  }

  /** Returns true if field old_fm is set (has been assigned a value) and false otherwise */
  public boolean isSetOld_fm() {
    return EncodingUtils.testBit(__isset_bitfield, __OLD_FM_ISSET_ID);
  }

  public void setOld_fmIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __OLD_FM_ISSET_ID, value);
  }

  public int getKnow_count() {
    return this.know_count;
  }

  public WordLog setKnow_count(int know_count) {
    this.know_count = know_count;
    // know_count uses isset bit 19, worth 524288. Like the other counts, it is set whole and never
    // incremented here.
    setKnow_countIsSet(true);
    return this;
  }

  public void unsetKnow_count() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __KNOW_COUNT_ISSET_ID);
  }

  /** Returns true if field know_count is set (has been assigned a value) and false otherwise */
  public boolean isSetKnow_count() {
    return EncodingUtils.testBit(__isset_bitfield, __KNOW_COUNT_ISSET_ID);
  }

  public void setKnow_countIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __KNOW_COUNT_ISSET_ID, value);
  }

  public int getUnknow_count() {
    return this.unknow_count;
  }

  public WordLog setUnknow_count(int unknow_count) {
    this.unknow_count = unknow_count;
    // unknow_count uses isset bit 20, worth 1048576.
    setUnknow_countIsSet(true);
    return this;
  }

  public void unsetUnknow_count() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __UNKNOW_COUNT_ISSET_ID);
  }

  /** Returns true if field unknow_count is set (has been assigned a value) and false otherwise */
  public boolean isSetUnknow_count() {
    return EncodingUtils.testBit(__isset_bitfield, __UNKNOW_COUNT_ISSET_ID);
  }

  public void setUnknow_countIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __UNKNOW_COUNT_ISSET_ID, value);
  }

  public int getToo_easy_count() {
    return this.too_easy_count;
  }

  public WordLog setToo_easy_count(int too_easy_count) {
    this.too_easy_count = too_easy_count;
    // too_easy_count uses isset bit 21, worth 2097152.
    setToo_easy_countIsSet(true);
    return this;
  }

  public void unsetToo_easy_count() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TOO_EASY_COUNT_ISSET_ID);
  }

  /** Returns true if field too_easy_count is set (has been assigned a value) and false otherwise */
  public boolean isSetToo_easy_count() {
    return EncodingUtils.testBit(__isset_bitfield, __TOO_EASY_COUNT_ISSET_ID);
  }

  public void setToo_easy_countIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TOO_EASY_COUNT_ISSET_ID, value);
  }

  public long getLast_know_time() {
    return this.last_know_time;
  }

  public WordLog setLast_know_time(long last_know_time) {
    this.last_know_time = last_know_time;
    // last_know_time uses isset bit 22, worth 4194304, and holds a long.
    setLast_know_timeIsSet(true);
    return this;
  }

  public void unsetLast_know_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_KNOW_TIME_ISSET_ID);
  }

  /** Returns true if field last_know_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_know_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_KNOW_TIME_ISSET_ID);
  }

  public void setLast_know_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_KNOW_TIME_ISSET_ID, value);
  }

  public long getLast_unknow_time() {
    return this.last_unknow_time;
  }

  public WordLog setLast_unknow_time(long last_unknow_time) {
    this.last_unknow_time = last_unknow_time;
    // last_unknow_time uses isset bit 23, worth 8388608.
    setLast_unknow_timeIsSet(true);
    return this;
  }

  public void unsetLast_unknow_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_UNKNOW_TIME_ISSET_ID);
  }

  /** Returns true if field last_unknow_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_unknow_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_UNKNOW_TIME_ISSET_ID);
  }

  public void setLast_unknow_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_UNKNOW_TIME_ISSET_ID, value);
  }

  public long getLast_too_easy_time() {
    return this.last_too_easy_time;
  }

  public WordLog setLast_too_easy_time(long last_too_easy_time) {
    this.last_too_easy_time = last_too_easy_time;
    // last_too_easy_time uses the highest isset bit, 24, worth 16777216. With all 25 bits set,
    // __isset_bitfield is 33554431.
    setLast_too_easy_timeIsSet(true);
    return this;
  }

  public void unsetLast_too_easy_time() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LAST_TOO_EASY_TIME_ISSET_ID);
  }

  /** Returns true if field last_too_easy_time is set (has been assigned a value) and false otherwise */
  public boolean isSetLast_too_easy_time() {
    return EncodingUtils.testBit(__isset_bitfield, __LAST_TOO_EASY_TIME_ISSET_ID);
  }

  public void setLast_too_easy_timeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LAST_TOO_EASY_TIME_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by _Fields. A null value unsets the field and leaves its number in place.
   * A non-null value is unboxed and stored through the typed setter, which also marks the field
   * set. A null field throws NullPointerException from the switch.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case INDEX_WORD_ID:
      if (value == null) {
        unsetIndex_word_id();
      } else {
        // The cast requires an Integer for int fields; a Long here throws ClassCastException even
        // when the number would fit.
        setIndex_word_id((Integer)value);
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

    case VOICE_DEGREE_FM:
      if (value == null) {
        unsetVoice_degree_fm();
      } else {
        setVoice_degree_fm((Integer)value);
      }
      break;

    case LAST_HUANBO_TIME:
      if (value == null) {
        unsetLast_huanbo_time();
      } else {
        setLast_huanbo_time((Integer)value);
      }
      break;

    case SENSE_DEGREE_FM:
      if (value == null) {
        unsetSense_degree_fm();
      } else {
        setSense_degree_fm((Integer)value);
      }
      break;

    case LAST_TEST_TIME:
      if (value == null) {
        unsetLast_test_time();
      } else {
        setLast_test_time((Integer)value);
      }
      break;

    case FORGET_TIME:
      if (value == null) {
        unsetForget_time();
      } else {
        setForget_time((Integer)value);
      }
      break;

    case LOCK_TIME:
      if (value == null) {
        unsetLock_time();
      } else {
        setLock_time((Integer)value);
      }
      break;

    case NEXT_TEST_TIME:
      if (value == null) {
        unsetNext_test_time();
      } else {
        setNext_test_time((Integer)value);
      }
      break;

    case TEST_COUNT:
      if (value == null) {
        unsetTest_count();
      } else {
        setTest_count((Integer)value);
      }
      break;

    case DIFFICULTY:
      if (value == null) {
        unsetDifficulty();
      } else {
        setDifficulty((Integer)value);
      }
      break;

    case SEARCH_SIGN:
      if (value == null) {
        unsetSearch_sign();
      } else {
        setSearch_sign((Integer)value);
      }
      break;

    case DIFF_TIME:
      if (value == null) {
        unsetDiff_time();
      } else {
        setDiff_time((Integer)value);
      }
      break;

    case SEARCH_TIME:
      if (value == null) {
        unsetSearch_time();
      } else {
        setSearch_time((Integer)value);
      }
      break;

    case FM_CHANGE_TIME:
      if (value == null) {
        unsetFm_change_time();
      } else {
        // Requires a Long. Integer.valueOf(5) fails the cast because boxed types do not widen, so
        // callers must pass 5L.
        setFm_change_time((Long)value);
      }
      break;

    case GAME:
      if (value == null) {
        unsetGame();
      } else {
        setGame((Integer)value);
      }
      break;

    case GAME_TIME:
      if (value == null) {
        unsetGame_time();
      } else {
        setGame_time((Integer)value);
      }
      break;

    case OLD_FM:
      if (value == null) {
        unsetOld_fm();
      } else {
        setOld_fm((Integer)value);
      }
      break;

    case KNOW_COUNT:
      if (value == null) {
        unsetKnow_count();
      } else {
        setKnow_count((Integer)value);
      }
      break;

    case UNKNOW_COUNT:
      if (value == null) {
        unsetUnknow_count();
      } else {
        setUnknow_count((Integer)value);
      }
      break;

    case TOO_EASY_COUNT:
      if (value == null) {
        unsetToo_easy_count();
      } else {
        setToo_easy_count((Integer)value);
      }
      break;

    case LAST_KNOW_TIME:
      if (value == null) {
        unsetLast_know_time();
      } else {
        setLast_know_time((Long)value);
      }
      break;

    case LAST_UNKNOW_TIME:
      if (value == null) {
        unsetLast_unknow_time();
      } else {
        setLast_unknow_time((Long)value);
      }
      break;

    case LAST_TOO_EASY_TIME:
      if (value == null) {
        unsetLast_too_easy_time();
      } else {
        setLast_too_easy_time((Long)value);
      }
      break;

    }
  }

  /**
   * Boxes the current value with Integer.valueOf or Long.valueOf and ignores the set bit. An unset
   * field therefore reports its stored number, which is 0 after clear.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case INDEX_WORD_ID:
      return Integer.valueOf(getIndex_word_id());

    case TIME_SET:
      return Integer.valueOf(getTime_set());

    case DEGREE_FM:
      return Integer.valueOf(getDegree_fm());

    case VOICE_DEGREE_FM:
      return Integer.valueOf(getVoice_degree_fm());

    case LAST_HUANBO_TIME:
      return Integer.valueOf(getLast_huanbo_time());

    case SENSE_DEGREE_FM:
      return Integer.valueOf(getSense_degree_fm());

    case LAST_TEST_TIME:
      return Integer.valueOf(getLast_test_time());

    case FORGET_TIME:
      return Integer.valueOf(getForget_time());

    case LOCK_TIME:
      return Integer.valueOf(getLock_time());

    case NEXT_TEST_TIME:
      return Integer.valueOf(getNext_test_time());

    case TEST_COUNT:
      return Integer.valueOf(getTest_count());

    case DIFFICULTY:
      return Integer.valueOf(getDifficulty());

    case SEARCH_SIGN:
      return Integer.valueOf(getSearch_sign());

    case DIFF_TIME:
      return Integer.valueOf(getDiff_time());

    case SEARCH_TIME:
      return Integer.valueOf(getSearch_time());

    case FM_CHANGE_TIME:
      // Returned as a Long, so passing the result back to setFieldValue for the same field passes
      // its cast.
      return Long.valueOf(getFm_change_time());

    case GAME:
      return Integer.valueOf(getGame());

    case GAME_TIME:
      return Integer.valueOf(getGame_time());

    case OLD_FM:
      return Integer.valueOf(getOld_fm());

    case KNOW_COUNT:
      return Integer.valueOf(getKnow_count());

    case UNKNOW_COUNT:
      return Integer.valueOf(getUnknow_count());

    case TOO_EASY_COUNT:
      return Integer.valueOf(getToo_easy_count());

    case LAST_KNOW_TIME:
      return Long.valueOf(getLast_know_time());

    case LAST_UNKNOW_TIME:
      return Long.valueOf(getLast_unknow_time());

    case LAST_TOO_EASY_TIME:
      return Long.valueOf(getLast_too_easy_time());

    }
    // Every constant has a case above, so a non-null field never reaches this line. A null field
    // fails earlier with a NullPointerException from the switch.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // This explicit check turns a null field into IllegalArgumentException. In setFieldValue and
    // getFieldValue, a null field fails in the switch instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case INDEX_WORD_ID:
      return isSetIndex_word_id();
    case TIME_SET:
      return isSetTime_set();
    case DEGREE_FM:
      return isSetDegree_fm();
    case VOICE_DEGREE_FM:
      return isSetVoice_degree_fm();
    case LAST_HUANBO_TIME:
      return isSetLast_huanbo_time();
    case SENSE_DEGREE_FM:
      return isSetSense_degree_fm();
    case LAST_TEST_TIME:
      return isSetLast_test_time();
    case FORGET_TIME:
      return isSetForget_time();
    case LOCK_TIME:
      return isSetLock_time();
    case NEXT_TEST_TIME:
      return isSetNext_test_time();
    case TEST_COUNT:
      return isSetTest_count();
    case DIFFICULTY:
      return isSetDifficulty();
    case SEARCH_SIGN:
      return isSetSearch_sign();
    case DIFF_TIME:
      return isSetDiff_time();
    case SEARCH_TIME:
      return isSetSearch_time();
    case FM_CHANGE_TIME:
      return isSetFm_change_time();
    case GAME:
      return isSetGame();
    case GAME_TIME:
      return isSetGame_time();
    case OLD_FM:
      return isSetOld_fm();
    case KNOW_COUNT:
      return isSetKnow_count();
    case UNKNOW_COUNT:
      return isSetUnknow_count();
    case TOO_EASY_COUNT:
      return isSetToo_easy_count();
    case LAST_KNOW_TIME:
      return isSetLast_know_time();
    case LAST_UNKNOW_TIME:
      return isSetLast_unknow_time();
    case LAST_TOO_EASY_TIME:
      return isSetLast_too_easy_time();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Null and objects of other types are unequal. Subclass instances pass the instanceof test and
    // go to the typed overload.
    if (that == null)
      return false;
    if (that instanceof WordLog)
      return this.equals((WordLog)that);
    return false;
  }

  public boolean equals(WordLog that) {
    // A null argument is unequal rather than an error.
    if (that == null)
      return false;

    // Both present flags are constant true for every field, so each block reduces to comparing the
    // two values. Set bits are not consulted: a WordLog with index_word_id unset at 0 and one with
    // it set to 0 compare equal here.
    boolean this_present_index_word_id = true;
    boolean that_present_index_word_id = true;
    if (this_present_index_word_id || that_present_index_word_id) {
      // With both flags true this return cannot be taken; only the value comparison below decides.
      if (!(this_present_index_word_id && that_present_index_word_id))
        return false;
      if (this.index_word_id != that.index_word_id)
        return false;
    }

    boolean this_present_time_set = true;
    boolean that_present_time_set = true;
    if (this_present_time_set || that_present_time_set) {
      if (!(this_present_time_set && that_present_time_set))
        return false;
      if (this.time_set != that.time_set)
        return false;
    }

    boolean this_present_degree_fm = true;
    boolean that_present_degree_fm = true;
    if (this_present_degree_fm || that_present_degree_fm) {
      if (!(this_present_degree_fm && that_present_degree_fm))
        return false;
      if (this.degree_fm != that.degree_fm)
        return false;
    }

    boolean this_present_voice_degree_fm = true;
    boolean that_present_voice_degree_fm = true;
    if (this_present_voice_degree_fm || that_present_voice_degree_fm) {
      if (!(this_present_voice_degree_fm && that_present_voice_degree_fm))
        return false;
      if (this.voice_degree_fm != that.voice_degree_fm)
        return false;
    }

    boolean this_present_last_huanbo_time = true;
    boolean that_present_last_huanbo_time = true;
    if (this_present_last_huanbo_time || that_present_last_huanbo_time) {
      if (!(this_present_last_huanbo_time && that_present_last_huanbo_time))
        return false;
      if (this.last_huanbo_time != that.last_huanbo_time)
        return false;
    }

    boolean this_present_sense_degree_fm = true;
    boolean that_present_sense_degree_fm = true;
    if (this_present_sense_degree_fm || that_present_sense_degree_fm) {
      if (!(this_present_sense_degree_fm && that_present_sense_degree_fm))
        return false;
      if (this.sense_degree_fm != that.sense_degree_fm)
        return false;
    }

    boolean this_present_last_test_time = true;
    boolean that_present_last_test_time = true;
    if (this_present_last_test_time || that_present_last_test_time) {
      if (!(this_present_last_test_time && that_present_last_test_time))
        return false;
      if (this.last_test_time != that.last_test_time)
        return false;
    }

    boolean this_present_forget_time = true;
    boolean that_present_forget_time = true;
    if (this_present_forget_time || that_present_forget_time) {
      if (!(this_present_forget_time && that_present_forget_time))
        return false;
      if (this.forget_time != that.forget_time)
        return false;
    }

    boolean this_present_lock_time = true;
    boolean that_present_lock_time = true;
    if (this_present_lock_time || that_present_lock_time) {
      if (!(this_present_lock_time && that_present_lock_time))
        return false;
      if (this.lock_time != that.lock_time)
        return false;
    }

    boolean this_present_next_test_time = true;
    boolean that_present_next_test_time = true;
    if (this_present_next_test_time || that_present_next_test_time) {
      if (!(this_present_next_test_time && that_present_next_test_time))
        return false;
      if (this.next_test_time != that.next_test_time)
        return false;
    }

    boolean this_present_test_count = true;
    boolean that_present_test_count = true;
    if (this_present_test_count || that_present_test_count) {
      if (!(this_present_test_count && that_present_test_count))
        return false;
      if (this.test_count != that.test_count)
        return false;
    }

    boolean this_present_difficulty = true;
    boolean that_present_difficulty = true;
    if (this_present_difficulty || that_present_difficulty) {
      if (!(this_present_difficulty && that_present_difficulty))
        return false;
      if (this.difficulty != that.difficulty)
        return false;
    }

    boolean this_present_search_sign = true;
    boolean that_present_search_sign = true;
    if (this_present_search_sign || that_present_search_sign) {
      if (!(this_present_search_sign && that_present_search_sign))
        return false;
      if (this.search_sign != that.search_sign)
        return false;
    }

    boolean this_present_diff_time = true;
    boolean that_present_diff_time = true;
    if (this_present_diff_time || that_present_diff_time) {
      if (!(this_present_diff_time && that_present_diff_time))
        return false;
      if (this.diff_time != that.diff_time)
        return false;
    }

    boolean this_present_search_time = true;
    boolean that_present_search_time = true;
    if (this_present_search_time || that_present_search_time) {
      if (!(this_present_search_time && that_present_search_time))
        return false;
      if (this.search_time != that.search_time)
        return false;
    }

    boolean this_present_fm_change_time = true;
    boolean that_present_fm_change_time = true;
    if (this_present_fm_change_time || that_present_fm_change_time) {
      if (!(this_present_fm_change_time && that_present_fm_change_time))
        return false;
      // Long fields compare as primitives with !=, so 1L against 1L is equal without boxing.
      if (this.fm_change_time != that.fm_change_time)
        return false;
    }

    boolean this_present_game = true;
    boolean that_present_game = true;
    if (this_present_game || that_present_game) {
      if (!(this_present_game && that_present_game))
        return false;
      if (this.game != that.game)
        return false;
    }

    boolean this_present_game_time = true;
    boolean that_present_game_time = true;
    if (this_present_game_time || that_present_game_time) {
      if (!(this_present_game_time && that_present_game_time))
        return false;
      if (this.game_time != that.game_time)
        return false;
    }

    boolean this_present_old_fm = true;
    boolean that_present_old_fm = true;
    if (this_present_old_fm || that_present_old_fm) {
      if (!(this_present_old_fm && that_present_old_fm))
        return false;
      if (this.old_fm != that.old_fm)
        return false;
    }

    boolean this_present_know_count = true;
    boolean that_present_know_count = true;
    if (this_present_know_count || that_present_know_count) {
      if (!(this_present_know_count && that_present_know_count))
        return false;
      if (this.know_count != that.know_count)
        return false;
    }

    boolean this_present_unknow_count = true;
    boolean that_present_unknow_count = true;
    if (this_present_unknow_count || that_present_unknow_count) {
      if (!(this_present_unknow_count && that_present_unknow_count))
        return false;
      if (this.unknow_count != that.unknow_count)
        return false;
    }

    boolean this_present_too_easy_count = true;
    boolean that_present_too_easy_count = true;
    if (this_present_too_easy_count || that_present_too_easy_count) {
      if (!(this_present_too_easy_count && that_present_too_easy_count))
        return false;
      if (this.too_easy_count != that.too_easy_count)
        return false;
    }

    boolean this_present_last_know_time = true;
    boolean that_present_last_know_time = true;
    if (this_present_last_know_time || that_present_last_know_time) {
      if (!(this_present_last_know_time && that_present_last_know_time))
        return false;
      if (this.last_know_time != that.last_know_time)
        return false;
    }

    boolean this_present_last_unknow_time = true;
    boolean that_present_last_unknow_time = true;
    if (this_present_last_unknow_time || that_present_last_unknow_time) {
      if (!(this_present_last_unknow_time && that_present_last_unknow_time))
        return false;
      if (this.last_unknow_time != that.last_unknow_time)
        return false;
    }

    boolean this_present_last_too_easy_time = true;
    boolean that_present_last_too_easy_time = true;
    if (this_present_last_too_easy_time || that_present_last_too_easy_time) {
      if (!(this_present_last_too_easy_time && that_present_last_too_easy_time))
        return false;
      if (this.last_too_easy_time != that.last_too_easy_time)
        return false;
    }

    // All 25 values matched in id order.
    return true;
  }

  @Override
  public int hashCode() {
    // Builds a list that alternates the constant true with each boxed value in id order, then
    // returns List.hashCode over it. Like equals, it ignores set bits, so objects that equals
    // accepts get equal hashes.
    List<Object> list = new ArrayList<Object>();

    boolean present_index_word_id = true;
    // Each true contributes Boolean.TRUE's hash, 1231. That is the same for every instance, so
    // only the values vary the result.
    list.add(present_index_word_id);
    if (present_index_word_id)
      list.add(index_word_id);

    boolean present_time_set = true;
    list.add(present_time_set);
    if (present_time_set)
      list.add(time_set);

    boolean present_degree_fm = true;
    list.add(present_degree_fm);
    if (present_degree_fm)
      list.add(degree_fm);

    boolean present_voice_degree_fm = true;
    list.add(present_voice_degree_fm);
    if (present_voice_degree_fm)
      list.add(voice_degree_fm);

    boolean present_last_huanbo_time = true;
    list.add(present_last_huanbo_time);
    if (present_last_huanbo_time)
      list.add(last_huanbo_time);

    boolean present_sense_degree_fm = true;
    list.add(present_sense_degree_fm);
    if (present_sense_degree_fm)
      list.add(sense_degree_fm);

    boolean present_last_test_time = true;
    list.add(present_last_test_time);
    if (present_last_test_time)
      list.add(last_test_time);

    boolean present_forget_time = true;
    list.add(present_forget_time);
    if (present_forget_time)
      list.add(forget_time);

    boolean present_lock_time = true;
    list.add(present_lock_time);
    if (present_lock_time)
      list.add(lock_time);

    boolean present_next_test_time = true;
    list.add(present_next_test_time);
    if (present_next_test_time)
      list.add(next_test_time);

    boolean present_test_count = true;
    list.add(present_test_count);
    if (present_test_count)
      list.add(test_count);

    boolean present_difficulty = true;
    list.add(present_difficulty);
    if (present_difficulty)
      list.add(difficulty);

    boolean present_search_sign = true;
    list.add(present_search_sign);
    if (present_search_sign)
      list.add(search_sign);

    boolean present_diff_time = true;
    list.add(present_diff_time);
    if (present_diff_time)
      list.add(diff_time);

    boolean present_search_time = true;
    list.add(present_search_time);
    if (present_search_time)
      list.add(search_time);

    boolean present_fm_change_time = true;
    list.add(present_fm_change_time);
    // fm_change_time is boxed to Long, whose hash is the xor of its high and low 32 bits. For
    // example, 1L hashes to 1, the same as Integer 1.
    if (present_fm_change_time)
      list.add(fm_change_time);

    boolean present_game = true;
    list.add(present_game);
    if (present_game)
      list.add(game);

    boolean present_game_time = true;
    list.add(present_game_time);
    if (present_game_time)
      list.add(game_time);

    boolean present_old_fm = true;
    list.add(present_old_fm);
    if (present_old_fm)
      list.add(old_fm);

    boolean present_know_count = true;
    list.add(present_know_count);
    if (present_know_count)
      list.add(know_count);

    boolean present_unknow_count = true;
    list.add(present_unknow_count);
    if (present_unknow_count)
      list.add(unknow_count);

    boolean present_too_easy_count = true;
    list.add(present_too_easy_count);
    if (present_too_easy_count)
      list.add(too_easy_count);

    boolean present_last_know_time = true;
    list.add(present_last_know_time);
    if (present_last_know_time)
      list.add(last_know_time);

    boolean present_last_unknow_time = true;
    list.add(present_last_unknow_time);
    if (present_last_unknow_time)
      list.add(last_unknow_time);

    boolean present_last_too_easy_time = true;
    list.add(present_last_too_easy_time);
    if (present_last_too_easy_time)
      list.add(last_too_easy_time);

    // List.hashCode starts at 1 and folds each element as 31 * h + e.hashCode(), so the order of
    // the additions above is part of the result.
    return list.hashCode();
  }

  @Override
  public int compareTo(WordLog other) {
    // Objects of another runtime class, such as a subclass, are ordered by comparing class names.
    // A null other throws NullPointerException at getClass.
    if (!WordLog.class.equals(other.getClass())) {
      return WordLog.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each field in id order, the set bits are compared first, and Boolean false sorts before
    // true. If this has index_word_id set and other does not, the result is positive and no later
    // field is looked at.
    lastComparison = Boolean.valueOf(isSetIndex_word_id()).compareTo(other.isSetIndex_word_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when both sides are set. If both are unset, their stored numbers
    // are ignored even when they differ.
    if (isSetIndex_word_id()) {
      // TBaseHelper.compareTo on ints gives a negative, zero or positive result like
      // Integer.compare; for example 3 against 7 is negative.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.index_word_id, other.index_word_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTime_set()).compareTo(other.isSetTime_set());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTime_set()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.time_set, other.time_set);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDegree_fm()).compareTo(other.isSetDegree_fm());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDegree_fm()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.degree_fm, other.degree_fm);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVoice_degree_fm()).compareTo(other.isSetVoice_degree_fm());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVoice_degree_fm()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.voice_degree_fm, other.voice_degree_fm);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLast_huanbo_time()).compareTo(other.isSetLast_huanbo_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_huanbo_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.last_huanbo_time, other.last_huanbo_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSense_degree_fm()).compareTo(other.isSetSense_degree_fm());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSense_degree_fm()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.sense_degree_fm, other.sense_degree_fm);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLast_test_time()).compareTo(other.isSetLast_test_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_test_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.last_test_time, other.last_test_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetForget_time()).compareTo(other.isSetForget_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetForget_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.forget_time, other.forget_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLock_time()).compareTo(other.isSetLock_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLock_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.lock_time, other.lock_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNext_test_time()).compareTo(other.isSetNext_test_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNext_test_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.next_test_time, other.next_test_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTest_count()).compareTo(other.isSetTest_count());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTest_count()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.test_count, other.test_count);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDifficulty()).compareTo(other.isSetDifficulty());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDifficulty()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.difficulty, other.difficulty);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSearch_sign()).compareTo(other.isSetSearch_sign());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSearch_sign()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.search_sign, other.search_sign);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDiff_time()).compareTo(other.isSetDiff_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDiff_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.diff_time, other.diff_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSearch_time()).compareTo(other.isSetSearch_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSearch_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.search_time, other.search_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFm_change_time()).compareTo(other.isSetFm_change_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFm_change_time()) {
      // Long fields use the long overload of the same helper, so values beyond the int range order
      // correctly.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.fm_change_time, other.fm_change_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGame()).compareTo(other.isSetGame());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGame()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.game, other.game);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGame_time()).compareTo(other.isSetGame_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGame_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.game_time, other.game_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOld_fm()).compareTo(other.isSetOld_fm());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOld_fm()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.old_fm, other.old_fm);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKnow_count()).compareTo(other.isSetKnow_count());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKnow_count()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.know_count, other.know_count);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUnknow_count()).compareTo(other.isSetUnknow_count());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUnknow_count()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.unknow_count, other.unknow_count);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetToo_easy_count()).compareTo(other.isSetToo_easy_count());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetToo_easy_count()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.too_easy_count, other.too_easy_count);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLast_know_time()).compareTo(other.isSetLast_know_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_know_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.last_know_time, other.last_know_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLast_unknow_time()).compareTo(other.isSetLast_unknow_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_unknow_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.last_unknow_time, other.last_unknow_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLast_too_easy_time()).compareTo(other.isSetLast_too_easy_time());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLast_too_easy_time()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.last_too_easy_time, other.last_too_easy_time);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field has the same set bit on both sides and every set field has the
    // same value.
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Returns null for ids outside 1 to 25, as findByThriftId does.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // Picks the scheme from iprot.getScheme(): TTupleProtocol reports TupleScheme, while protocols
    // that do not override it report StandardScheme. Each call builds a fresh scheme object
    // through the factory.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // Mirrors read. Data must be read with the same scheme it was written with, because the two
    // layouts are not interchangeable.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints every value in id order whether or not it is set. A new instance gives
    // "WordLog(index_word_id:0, time_set:0, ... , last_too_easy_time:0)".
    StringBuilder sb = new StringBuilder("WordLog(");
    boolean first = true;

    sb.append("index_word_id:");
    sb.append(this.index_word_id);
    // first turns false after the first entry, so each later check always appends ", ". The flag
    // only keeps a separator off the front.
    first = false;
    if (!first) sb.append(", ");
    sb.append("time_set:");
    sb.append(this.time_set);
    first = false;
    if (!first) sb.append(", ");
    sb.append("degree_fm:");
    sb.append(this.degree_fm);
    first = false;
    if (!first) sb.append(", ");
    sb.append("voice_degree_fm:");
    sb.append(this.voice_degree_fm);
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_huanbo_time:");
    sb.append(this.last_huanbo_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("sense_degree_fm:");
    sb.append(this.sense_degree_fm);
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_test_time:");
    sb.append(this.last_test_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("forget_time:");
    sb.append(this.forget_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("lock_time:");
    sb.append(this.lock_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("next_test_time:");
    sb.append(this.next_test_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("test_count:");
    sb.append(this.test_count);
    first = false;
    if (!first) sb.append(", ");
    sb.append("difficulty:");
    sb.append(this.difficulty);
    first = false;
    if (!first) sb.append(", ");
    sb.append("search_sign:");
    sb.append(this.search_sign);
    first = false;
    if (!first) sb.append(", ");
    sb.append("diff_time:");
    sb.append(this.diff_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("search_time:");
    sb.append(this.search_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("fm_change_time:");
    sb.append(this.fm_change_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("game:");
    sb.append(this.game);
    first = false;
    if (!first) sb.append(", ");
    sb.append("game_time:");
    sb.append(this.game_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("old_fm:");
    sb.append(this.old_fm);
    first = false;
    if (!first) sb.append(", ");
    sb.append("know_count:");
    sb.append(this.know_count);
    first = false;
    if (!first) sb.append(", ");
    sb.append("unknow_count:");
    sb.append(this.unknow_count);
    first = false;
    if (!first) sb.append(", ");
    sb.append("too_easy_count:");
    sb.append(this.too_easy_count);
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_know_time:");
    sb.append(this.last_know_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_unknow_time:");
    sb.append(this.last_unknow_time);
    first = false;
    if (!first) sb.append(", ");
    sb.append("last_too_easy_time:");
    sb.append(this.last_too_easy_time);
    first = false;
    // Closes the parenthesis opened in the builder's initial text.
    sb.append(")");
    return sb.toString();
  }

  /**
   * Empty because no field is marked required. It still runs after every standard read and before
   * every standard write, so a check added here affects both directions.
   */
  public void validate() throws org.apache.thrift.TException {
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the struct with the compact protocol straight onto the object
      // stream. TCompactProtocol reports the standard scheme, so all 25 fields go out tagged with
      // their ids.
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      // The private writeObject hook can declare only IOException, so the checked TException is
      // wrapped in one.
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bitfield = 0;
      // Reads with the same compact protocol writeObject used. Since writeObject always sends all
      // 25 fields, each comes back marked set.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      // Same wrapping as in writeObject, so deserialisation failures surface as IOException with
      // the TException as cause.
      throw new java.io.IOException(te);
    }
  }

  private static class WordLogStandardSchemeFactory implements SchemeFactory {
    /**
     * Returns a new scheme per call. The scheme keeps no state between calls, so this costs only
     * an allocation per read or write.
     */
    public WordLogStandardScheme getScheme() {
      return new WordLogStandardScheme();
    }
  }

  /**
   * Reads and writes fields tagged with id and type, ending with a STOP marker. The reader
   * therefore does not depend on field order on the wire and can skip ids it does not know.
   */
  private static class WordLogStandardScheme extends StandardScheme<WordLog> {

    /**
     * Loops over field headers until TType.STOP. Fields absent from the input keep whatever value
     * and set bit struct already had, because nothing is reset before reading.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, WordLog struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP ends the struct; readFieldEnd is not called for it, and the loop exits to
        // readStructEnd.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // Switches on the wire id; the literal ids here must match the field descriptors and
        // _Fields.
        switch (schemeField.id) {
          case 1: // INDEX_WORD_ID
            // The value is accepted only when its wire type is I32. Otherwise skip consumes it by
            // its type and the field stays as it was, so a type change on one side drops the field
            // instead of failing the read.
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.index_word_id = iprot.readI32();
              struct.setIndex_word_idIsSet(true);
            } else { 
              // Skipping by the declared type keeps the reader aligned with the next field header.
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // TIME_SET
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.time_set = iprot.readI32();
              struct.setTime_setIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // DEGREE_FM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.degree_fm = iprot.readI32();
              struct.setDegree_fmIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // VOICE_DEGREE_FM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.voice_degree_fm = iprot.readI32();
              struct.setVoice_degree_fmIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // LAST_HUANBO_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.last_huanbo_time = iprot.readI32();
              struct.setLast_huanbo_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // SENSE_DEGREE_FM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.sense_degree_fm = iprot.readI32();
              struct.setSense_degree_fmIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // LAST_TEST_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.last_test_time = iprot.readI32();
              struct.setLast_test_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // FORGET_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.forget_time = iprot.readI32();
              struct.setForget_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // LOCK_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.lock_time = iprot.readI32();
              struct.setLock_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // NEXT_TEST_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.next_test_time = iprot.readI32();
              struct.setNext_test_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // TEST_COUNT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.test_count = iprot.readI32();
              struct.setTest_countIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // DIFFICULTY
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.difficulty = iprot.readI32();
              struct.setDifficultyIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 13: // SEARCH_SIGN
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.search_sign = iprot.readI32();
              struct.setSearch_signIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 14: // DIFF_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.diff_time = iprot.readI32();
              struct.setDiff_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 15: // SEARCH_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.search_time = iprot.readI32();
              struct.setSearch_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 16: // FM_CHANGE_TIME
            // Id 16 must arrive as I64; an I32 under this id is skipped, and fm_change_time keeps
            // its previous value and set bit.
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.fm_change_time = iprot.readI64();
              struct.setFm_change_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 17: // GAME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.game = iprot.readI32();
              struct.setGameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 18: // GAME_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.game_time = iprot.readI32();
              struct.setGame_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 19: // OLD_FM
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.old_fm = iprot.readI32();
              struct.setOld_fmIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 20: // KNOW_COUNT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.know_count = iprot.readI32();
              struct.setKnow_countIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 21: // UNKNOW_COUNT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.unknow_count = iprot.readI32();
              struct.setUnknow_countIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 22: // TOO_EASY_COUNT
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.too_easy_count = iprot.readI32();
              struct.setToo_easy_countIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 23: // LAST_KNOW_TIME
            // The three last_*_time fields, ids 23 to 25, are also I64 and are skipped the same
            // way if the type differs.
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.last_know_time = iprot.readI64();
              struct.setLast_know_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 24: // LAST_UNKNOW_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.last_unknow_time = iprot.readI64();
              struct.setLast_unknow_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 25: // LAST_TOO_EASY_TIME
            if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
              struct.last_too_easy_time = iprot.readI64();
              struct.setLast_too_easy_timeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown ids, for example 26 from a peer with more fields, are skipped by their
            // declared type so the rest of the struct still reads correctly.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Closes each field that was read or skipped before the next header is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the whole struct is consumed. Being empty, it never rejects input.
      struct.validate();
    }

    /**
     * Writes all 25 fields in id order without checking set bits. An unset field goes out as its
     * stored number, 0 after clear, and the reader then marks it set, so set bits do not survive a
     * standard-scheme round trip.
     */
    public void write(org.apache.thrift.protocol.TProtocol oprot, WordLog struct) throws org.apache.thrift.TException {
      // Called before anything is written, so a failing check would leave the output untouched.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Each field is framed by writeFieldBegin and writeFieldEnd with its descriptor, so the
      // header carries the id and type that the reader's switch tests.
      oprot.writeFieldBegin(INDEX_WORD_ID_FIELD_DESC);
      oprot.writeI32(struct.index_word_id);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(TIME_SET_FIELD_DESC);
      oprot.writeI32(struct.time_set);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(DEGREE_FM_FIELD_DESC);
      oprot.writeI32(struct.degree_fm);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(VOICE_DEGREE_FM_FIELD_DESC);
      oprot.writeI32(struct.voice_degree_fm);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_HUANBO_TIME_FIELD_DESC);
      oprot.writeI32(struct.last_huanbo_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(SENSE_DEGREE_FM_FIELD_DESC);
      oprot.writeI32(struct.sense_degree_fm);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_TEST_TIME_FIELD_DESC);
      oprot.writeI32(struct.last_test_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(FORGET_TIME_FIELD_DESC);
      oprot.writeI32(struct.forget_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LOCK_TIME_FIELD_DESC);
      oprot.writeI32(struct.lock_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(NEXT_TEST_TIME_FIELD_DESC);
      oprot.writeI32(struct.next_test_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(TEST_COUNT_FIELD_DESC);
      oprot.writeI32(struct.test_count);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(DIFFICULTY_FIELD_DESC);
      oprot.writeI32(struct.difficulty);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(SEARCH_SIGN_FIELD_DESC);
      oprot.writeI32(struct.search_sign);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(DIFF_TIME_FIELD_DESC);
      oprot.writeI32(struct.diff_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(SEARCH_TIME_FIELD_DESC);
      oprot.writeI32(struct.search_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(FM_CHANGE_TIME_FIELD_DESC);
      // Written as I64 to match FM_CHANGE_TIME_FIELD_DESC; writing an I32 under an I64 header
      // would corrupt the stream for the reader.
      oprot.writeI64(struct.fm_change_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(GAME_FIELD_DESC);
      oprot.writeI32(struct.game);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(GAME_TIME_FIELD_DESC);
      oprot.writeI32(struct.game_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(OLD_FM_FIELD_DESC);
      oprot.writeI32(struct.old_fm);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(KNOW_COUNT_FIELD_DESC);
      oprot.writeI32(struct.know_count);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(UNKNOW_COUNT_FIELD_DESC);
      oprot.writeI32(struct.unknow_count);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(TOO_EASY_COUNT_FIELD_DESC);
      oprot.writeI32(struct.too_easy_count);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_KNOW_TIME_FIELD_DESC);
      oprot.writeI64(struct.last_know_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_UNKNOW_TIME_FIELD_DESC);
      oprot.writeI64(struct.last_unknow_time);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(LAST_TOO_EASY_TIME_FIELD_DESC);
      oprot.writeI64(struct.last_too_easy_time);
      oprot.writeFieldEnd();
      // The STOP marker is what the reader's loop stops on; without it the reader would run past
      // the end of the struct.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class WordLogTupleSchemeFactory implements SchemeFactory {
    /**
     * Like the standard factory, returns a fresh stateless scheme for each read or write.
     */
    public WordLogTupleScheme getScheme() {
      return new WordLogTupleScheme();
    }
  }

  /**
   * Writes no ids or types: a fixed-width presence set, then the values of the set fields only, in
   * id order. Reader and writer must have the same 25 fields in the same order and types, or every
   * later value is misread.
   */
  private static class WordLogTupleScheme extends TupleScheme<WordLog> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, WordLog struct) throws org.apache.thrift.TException {
      // The cast fails with ClassCastException if the protocol is not a TTupleProtocol. The
      // schemes lookup only sends protocols that report TupleScheme here.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i of optionals is set when the field with isset id i is set, so it matches
      // __isset_bitfield bit for bit.
      BitSet optionals = new BitSet();
      if (struct.isSetIndex_word_id()) {
        optionals.set(0);
      }
      if (struct.isSetTime_set()) {
        optionals.set(1);
      }
      if (struct.isSetDegree_fm()) {
        optionals.set(2);
      }
      if (struct.isSetVoice_degree_fm()) {
        optionals.set(3);
      }
      if (struct.isSetLast_huanbo_time()) {
        optionals.set(4);
      }
      if (struct.isSetSense_degree_fm()) {
        optionals.set(5);
      }
      if (struct.isSetLast_test_time()) {
        optionals.set(6);
      }
      if (struct.isSetForget_time()) {
        optionals.set(7);
      }
      if (struct.isSetLock_time()) {
        optionals.set(8);
      }
      if (struct.isSetNext_test_time()) {
        optionals.set(9);
      }
      if (struct.isSetTest_count()) {
        optionals.set(10);
      }
      if (struct.isSetDifficulty()) {
        optionals.set(11);
      }
      if (struct.isSetSearch_sign()) {
        optionals.set(12);
      }
      if (struct.isSetDiff_time()) {
        optionals.set(13);
      }
      if (struct.isSetSearch_time()) {
        optionals.set(14);
      }
      if (struct.isSetFm_change_time()) {
        optionals.set(15);
      }
      if (struct.isSetGame()) {
        optionals.set(16);
      }
      if (struct.isSetGame_time()) {
        optionals.set(17);
      }
      if (struct.isSetOld_fm()) {
        optionals.set(18);
      }
      if (struct.isSetKnow_count()) {
        optionals.set(19);
      }
      if (struct.isSetUnknow_count()) {
        optionals.set(20);
      }
      if (struct.isSetToo_easy_count()) {
        optionals.set(21);
      }
      if (struct.isSetLast_know_time()) {
        optionals.set(22);
      }
      if (struct.isSetLast_unknow_time()) {
        optionals.set(23);
      }
      if (struct.isSetLast_too_easy_time()) {
        optionals.set(24);
      }
      // Writes exactly 25 bits, packed into ceil(25/8) = 4 bytes. With only index_word_id and
      // fm_change_time set, bits 0 and 15 are raised.
      oprot.writeBitSet(optionals, 25);
      // Values follow in the same order as the bits, each written only when set. Int fields are
      // written as I32 and the four long fields as I64. With bits 0 and 15 set, the body is
      // index_word_id then fm_change_time and nothing else.
      if (struct.isSetIndex_word_id()) {
        oprot.writeI32(struct.index_word_id);
      }
      if (struct.isSetTime_set()) {
        oprot.writeI32(struct.time_set);
      }
      if (struct.isSetDegree_fm()) {
        oprot.writeI32(struct.degree_fm);
      }
      if (struct.isSetVoice_degree_fm()) {
        oprot.writeI32(struct.voice_degree_fm);
      }
      if (struct.isSetLast_huanbo_time()) {
        oprot.writeI32(struct.last_huanbo_time);
      }
      if (struct.isSetSense_degree_fm()) {
        oprot.writeI32(struct.sense_degree_fm);
      }
      if (struct.isSetLast_test_time()) {
        oprot.writeI32(struct.last_test_time);
      }
      if (struct.isSetForget_time()) {
        oprot.writeI32(struct.forget_time);
      }
      if (struct.isSetLock_time()) {
        oprot.writeI32(struct.lock_time);
      }
      if (struct.isSetNext_test_time()) {
        oprot.writeI32(struct.next_test_time);
      }
      if (struct.isSetTest_count()) {
        oprot.writeI32(struct.test_count);
      }
      if (struct.isSetDifficulty()) {
        oprot.writeI32(struct.difficulty);
      }
      if (struct.isSetSearch_sign()) {
        oprot.writeI32(struct.search_sign);
      }
      if (struct.isSetDiff_time()) {
        oprot.writeI32(struct.diff_time);
      }
      if (struct.isSetSearch_time()) {
        oprot.writeI32(struct.search_time);
      }
      if (struct.isSetFm_change_time()) {
        // Written with writeI64, eight bytes wide; the reader must use readI64 at this position.
        oprot.writeI64(struct.fm_change_time);
      }
      if (struct.isSetGame()) {
        oprot.writeI32(struct.game);
      }
      if (struct.isSetGame_time()) {
        oprot.writeI32(struct.game_time);
      }
      if (struct.isSetOld_fm()) {
        oprot.writeI32(struct.old_fm);
      }
      if (struct.isSetKnow_count()) {
        oprot.writeI32(struct.know_count);
      }
      if (struct.isSetUnknow_count()) {
        oprot.writeI32(struct.unknow_count);
      }
      if (struct.isSetToo_easy_count()) {
        oprot.writeI32(struct.too_easy_count);
      }
      if (struct.isSetLast_know_time()) {
        oprot.writeI64(struct.last_know_time);
      }
      if (struct.isSetLast_unknow_time()) {
        oprot.writeI64(struct.last_unknow_time);
      }
      if (struct.isSetLast_too_easy_time()) {
        // Last possible value. Nothing marks the end, because the reader knows from the presence
        // set how many values follow.
        oprot.writeI64(struct.last_too_easy_time);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, WordLog struct) throws org.apache.thrift.TException {
      // Reads the presence set first. Its width must equal the writer's 25, or every value after
      // it is read from the wrong position.
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // incoming.get(i) is true exactly for the fields the writer found set, in isset id order.
      BitSet incoming = iprot.readBitSet(25);
      // Values are read in the order they were written. A clear bit leaves the field's value and
      // set bit as they were in struct, because nothing is reset first.
      if (incoming.get(0)) {
        struct.index_word_id = iprot.readI32();
        struct.setIndex_word_idIsSet(true);
      }
      if (incoming.get(1)) {
        struct.time_set = iprot.readI32();
        struct.setTime_setIsSet(true);
      }
      if (incoming.get(2)) {
        struct.degree_fm = iprot.readI32();
        struct.setDegree_fmIsSet(true);
      }
      if (incoming.get(3)) {
        struct.voice_degree_fm = iprot.readI32();
        struct.setVoice_degree_fmIsSet(true);
      }
      if (incoming.get(4)) {
        struct.last_huanbo_time = iprot.readI32();
        struct.setLast_huanbo_timeIsSet(true);
      }
      if (incoming.get(5)) {
        struct.sense_degree_fm = iprot.readI32();
        struct.setSense_degree_fmIsSet(true);
      }
      if (incoming.get(6)) {
        struct.last_test_time = iprot.readI32();
        struct.setLast_test_timeIsSet(true);
      }
      if (incoming.get(7)) {
        struct.forget_time = iprot.readI32();
        struct.setForget_timeIsSet(true);
      }
      if (incoming.get(8)) {
        struct.lock_time = iprot.readI32();
        struct.setLock_timeIsSet(true);
      }
      if (incoming.get(9)) {
        struct.next_test_time = iprot.readI32();
        struct.setNext_test_timeIsSet(true);
      }
      if (incoming.get(10)) {
        struct.test_count = iprot.readI32();
        struct.setTest_countIsSet(true);
      }
      if (incoming.get(11)) {
        struct.difficulty = iprot.readI32();
        struct.setDifficultyIsSet(true);
      }
      if (incoming.get(12)) {
        struct.search_sign = iprot.readI32();
        struct.setSearch_signIsSet(true);
      }
      if (incoming.get(13)) {
        struct.diff_time = iprot.readI32();
        struct.setDiff_timeIsSet(true);
      }
      if (incoming.get(14)) {
        struct.search_time = iprot.readI32();
        struct.setSearch_timeIsSet(true);
      }
      if (incoming.get(15)) {
        // Bit 15 means an I64 follows here, not an I32; reading the wrong width would shift every
        // later value.
        struct.fm_change_time = iprot.readI64();
        struct.setFm_change_timeIsSet(true);
      }
      if (incoming.get(16)) {
        struct.game = iprot.readI32();
        struct.setGameIsSet(true);
      }
      if (incoming.get(17)) {
        struct.game_time = iprot.readI32();
        struct.setGame_timeIsSet(true);
      }
      if (incoming.get(18)) {
        struct.old_fm = iprot.readI32();
        struct.setOld_fmIsSet(true);
      }
      if (incoming.get(19)) {
        struct.know_count = iprot.readI32();
        struct.setKnow_countIsSet(true);
      }
      if (incoming.get(20)) {
        struct.unknow_count = iprot.readI32();
        struct.setUnknow_countIsSet(true);
      }
      if (incoming.get(21)) {
        struct.too_easy_count = iprot.readI32();
        struct.setToo_easy_countIsSet(true);
      }
      if (incoming.get(22)) {
        // Bits 22 to 24 each announce an I64 for the three last_*_time fields.
        struct.last_know_time = iprot.readI64();
        struct.setLast_know_timeIsSet(true);
      }
      if (incoming.get(23)) {
        struct.last_unknow_time = iprot.readI64();
        struct.setLast_unknow_timeIsSet(true);
      }
      if (incoming.get(24)) {
        // The final value; after it the struct is complete, and validate is not called on this
        // path.
        struct.last_too_easy_time = iprot.readI64();
        struct.setLast_too_easy_timeIsSet(true);
      }
    }
  }

}
