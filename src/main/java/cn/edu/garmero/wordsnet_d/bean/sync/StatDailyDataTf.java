/*
 * Holds one record of sixteen numeric and text statistics and moves it through Apache Thrift
 * protocols, Java serialization, equality, hashing and ordering. The fourteen primitive fields
 * record whether they have been assigned as bits in one shared short, while the two string fields
 * count as assigned whenever they are non-null. The read and write methods pick one of two
 * registered scheme objects by the protocol's scheme class. The standard scheme tags each value
 * with its field id and type; the tuple scheme sends a 16-bit presence mask followed by only the
 * present values, in id order. Setters store a value and mark it assigned, unset methods clear
 * only the mark, and clear resets both marks and values.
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
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy and inspect the record field by
 * field. The field values are also public and can be assigned directly; doing so for a primitive
 * leaves its presence bit untouched, so isSet checks and the tuple writer still treat that field
 * as absent.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StatDailyDataTf implements TBase<StatDailyDataTf, StatDailyDataTf._Fields>, Serializable, Cloneable, Comparable<StatDailyDataTf> {
	// Struct name passed to writeStructBegin at the start of every record the standard scheme
	// writes.
	private static final TStruct STRUCT_DESC = new TStruct("StatDailyDataTf");

	// Descriptors pairing each wire id with its wire type. The standard writer emits them before
	// each value, and the standard reader's switch matches on the same ids and types. An id or
	// type changed here must also change there and in _Fields, or values land in the wrong field
	// or get skipped.
	private static final TField DATE_ID_FIELD_DESC = new TField("dateId", TType.I32, (short)1);
	private static final TField TIME_TOTAL_FIELD_DESC = new TField("timeTotal", TType.I64, (short)2);
	private static final TField TIME_DETAIL_FIELD_DESC = new TField("timeDetail", TType.STRING, (short)3);
	private static final TField WORD_NUM_LEARN_FIELD_DESC = new TField("wordNumLearn", TType.I32, (short)4);
	private static final TField WORD_NUM_REVIEW_FIELD_DESC = new TField("wordNumReview", TType.I32, (short)5);
	private static final TField WORD_NUM_TOO_EASY_FIELD_DESC = new TField("wordNumTooEasy", TType.I32, (short)6);
	private static final TField TEST_CORRECT_RATE_FIELD_DESC = new TField("testCorrectRate", TType.I32, (short)7);
	private static final TField TIME_TEST_FIELD_DESC = new TField("timeTest", TType.I64, (short)8);
	private static final TField NEW_KNOW_COUNT_FIELD_DESC = new TField("newKnowCount", TType.I32, (short)9);
	private static final TField NEW_UNKNOW_COUNT_FIELD_DESC = new TField("newUnknowCount", TType.I32, (short)10);
	private static final TField NEW_TOO_EASY_COUNT_FIELD_DESC = new TField("newTooEasyCount", TType.I32, (short)11);
	private static final TField REVIEW_KNOW_COUNT_FIELD_DESC = new TField("reviewKnowCount", TType.I32, (short)12);
	private static final TField REVIEW_UNKNOW_COUNT_FIELD_DESC = new TField("reviewUnknowCount", TType.I32, (short)13);
	private static final TField REVIEW_TOO_EASY_COUNT_FIELD_DESC = new TField("reviewTooEasyCount", TType.I32, (short)14);
	private static final TField CAN_REVIEW_SUM_FIELD_DESC = new TField("canReviewSum", TType.I32, (short)15);
	private static final TField DETAIL_FIELD_DESC = new TField("detail", TType.STRING, (short)16);

	// Maps a protocol's scheme class to the factory that serves it. Both read and write look up
	// this map with the protocol's getScheme() result, so only protocols reporting StandardScheme
	// or TupleScheme find an entry.
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
	static {
		schemes.put(StandardScheme.class, new StandardSchemeFactory());
		schemes.put(TupleScheme.class, new TupleSchemeFactory());
	}

	// For the fourteen primitives, the value and its presence are kept apart: the value lives here
	// and the presence lives in __isset_bitfield. Writing a field here directly does not mark it
	// present.
	public int dateId;
	public long timeTotal;
	// For this string there is no presence bit; null means absent and any non-null value,
	// including an empty string, means present.
	public String timeDetail;
	public int wordNumLearn;
	public int wordNumReview;
	public int wordNumTooEasy;
	public int testCorrectRate;
	public long timeTest;
	public int newKnowCount;
	public int newUnknowCount;
	public int newTooEasyCount;
	public int reviewKnowCount;
	public int reviewUnknowCount;
	public int reviewTooEasyCount;
	public int canReviewSum;
	public String detail;

	// Each constant pairs a wire id with the field name used by findByName and as the key in
	// metaDataMap. The switch in findByThriftId has to list the same ids for the id lookup to
	// agree with the name lookup.
	public enum _Fields implements TFieldIdEnum {
		DATE_ID((short)1, "dateId"),
		TIME_TOTAL((short)2, "timeTotal"),
		TIME_DETAIL((short)3, "timeDetail"),
		WORD_NUM_LEARN((short)4, "wordNumLearn"),
		WORD_NUM_REVIEW((short)5, "wordNumReview"),
		WORD_NUM_TOO_EASY((short)6, "wordNumTooEasy"),
		TEST_CORRECT_RATE((short)7, "testCorrectRate"),
		TIME_TEST((short)8, "timeTest"),
		NEW_KNOW_COUNT((short)9, "newKnowCount"),
		NEW_UNKNOW_COUNT((short)10, "newUnknowCount"),
		NEW_TOO_EASY_COUNT((short)11, "newTooEasyCount"),
		REVIEW_KNOW_COUNT((short)12, "reviewKnowCount"),
		REVIEW_UNKNOW_COUNT((short)13, "reviewUnknowCount"),
		REVIEW_TOO_EASY_COUNT((short)14, "reviewTooEasyCount"),
		CAN_REVIEW_SUM((short)15, "canReviewSum"),
		DETAIL((short)16, "detail");

		/**
		 * Filled once in the static block below from every constant's field name, so name lookups
		 * cost one hash probe instead of a scan over the constants.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Maps a wire id to its constant by a plain switch. Ids outside 1 to 16 give null rather
		 * than an exception, and fieldForId passes that null on to its callers unchanged.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch(fieldId) {
				case 1: 
					return DATE_ID;
				case 2: 
					return TIME_TOTAL;
				case 3: 
					return TIME_DETAIL;
				case 4: 
					return WORD_NUM_LEARN;
				case 5: 
					return WORD_NUM_REVIEW;
				case 6: 
					return WORD_NUM_TOO_EASY;
				case 7: 
					return TEST_CORRECT_RATE;
				case 8: 
					return TIME_TEST;
				case 9: 
					return NEW_KNOW_COUNT;
				case 10: 
					return NEW_UNKNOW_COUNT;
				case 11: 
					return NEW_TOO_EASY_COUNT;
				case 12: 
					return REVIEW_KNOW_COUNT;
				case 13: 
					return REVIEW_UNKNOW_COUNT;
				case 14: 
					return REVIEW_TOO_EASY_COUNT;
				case 15: 
					return CAN_REVIEW_SUM;
				case 16: 
					return DETAIL;
				default:
					return null;
			}
		}

		/**
		 * Same lookup, but an unknown id such as 17 raises IllegalArgumentException with the
		 * message "Field 17 doesn't exist!" instead of returning null.
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			return fields;
		}

		/**
		 * Exact, case-sensitive match on the camel-case names such as "dateId"; any other string,
		 * or null, yields null from the map.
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

		@Override
		public short getThriftFieldId() {
			return _thriftId;
		}

		@Override
		public String getFieldName() {
			return _fieldName;
		}
	}

	// Bit positions inside __isset_bitfield for the fourteen primitives, numbered 0 to 13 in field
	// order. The two string fields are skipped because their presence is their non-null value, so
	// these ids are not the wire ids minus one past timeTotal.
	private static final int __DATEID_ISSET_ID = 0;
	private static final int __TIMETOTAL_ISSET_ID = 1;
	private static final int __WORDNUMLEARN_ISSET_ID = 2;
	private static final int __WORDNUMREVIEW_ISSET_ID = 3;
	private static final int __WORDNUMTOOEASY_ISSET_ID = 4;
	private static final int __TESTCORRECTRATE_ISSET_ID = 5;
	private static final int __TIMETEST_ISSET_ID = 6;
	private static final int __NEWKNOWCOUNT_ISSET_ID = 7;
	private static final int __NEWUNKNOWCOUNT_ISSET_ID = 8;
	private static final int __NEWTOOEASYCOUNT_ISSET_ID = 9;
	private static final int __REVIEWKNOWCOUNT_ISSET_ID = 10;
	private static final int __REVIEWUNKNOWCOUNT_ISSET_ID = 11;
	private static final int __REVIEWTOOEASYCOUNT_ISSET_ID = 12;
	private static final int __CANREVIEWSUM_ISSET_ID = 13;
	// Presence bits for the primitives. With only setDateId and setCanReviewSum called, bits 0 and
	// 13 are on, giving 1 + 8192 = 8193. A short has 16 bits, so positions 14 and 15 are the only
	// ones left free.
	private short __isset_bitfield = 0;
	// Read-only per-field metadata keyed by _Fields. Every entry carries the DEFAULT requirement
	// and the same wire type as the matching descriptor above.
	public static final Map<_Fields, FieldMetaData> metaDataMap;
	static {
		Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
		tmpMap.put(_Fields.DATE_ID, new FieldMetaData("dateId", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.TIME_TOTAL, new FieldMetaData("timeTotal", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I64)));
		tmpMap.put(_Fields.TIME_DETAIL, new FieldMetaData("timeDetail", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.STRING)));
		tmpMap.put(_Fields.WORD_NUM_LEARN, new FieldMetaData("wordNumLearn", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.WORD_NUM_REVIEW, new FieldMetaData("wordNumReview", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.WORD_NUM_TOO_EASY, new FieldMetaData("wordNumTooEasy", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.TEST_CORRECT_RATE, new FieldMetaData("testCorrectRate", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.TIME_TEST, new FieldMetaData("timeTest", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I64)));
		tmpMap.put(_Fields.NEW_KNOW_COUNT, new FieldMetaData("newKnowCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.NEW_UNKNOW_COUNT, new FieldMetaData("newUnknowCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.NEW_TOO_EASY_COUNT, new FieldMetaData("newTooEasyCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.REVIEW_KNOW_COUNT, new FieldMetaData("reviewKnowCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.REVIEW_UNKNOW_COUNT, new FieldMetaData("reviewUnknowCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.REVIEW_TOO_EASY_COUNT, new FieldMetaData("reviewTooEasyCount", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.CAN_REVIEW_SUM, new FieldMetaData("canReviewSum", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.I32)));
		tmpMap.put(_Fields.DETAIL, new FieldMetaData("detail", TFieldRequirementType.DEFAULT, 
				new FieldValueMetaData(TType.STRING)));
		// The unmodifiable wrapper stops callers from editing the shared map. The next call
		// registers that wrapper globally with FieldMetaData under this class, so generic Thrift
		// tools can look it up by type.
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(StatDailyDataTf.class, metaDataMap);
	}

	// Leaves every primitive at zero with its bit clear and both strings null, so each isSet check
	// returns false.
	public StatDailyDataTf() {
	}

	// Marks each of the fourteen primitives as set, even when the argument is zero. The two
	// strings count as set only when their argument is non-null; passing null leaves them absent.
	public StatDailyDataTf(
			int dateId,
			long timeTotal,
			String timeDetail,
			int wordNumLearn,
			int wordNumReview,
			int wordNumTooEasy,
			int testCorrectRate,
			long timeTest,
			int newKnowCount,
			int newUnknowCount,
			int newTooEasyCount,
			int reviewKnowCount,
			int reviewUnknowCount,
			int reviewTooEasyCount,
			int canReviewSum,
			String detail)
	{
		this();
		this.dateId = dateId;
		setDateIdIsSet(true);
		this.timeTotal = timeTotal;
		setTimeTotalIsSet(true);
		this.timeDetail = timeDetail;
		this.wordNumLearn = wordNumLearn;
		setWordNumLearnIsSet(true);
		this.wordNumReview = wordNumReview;
		setWordNumReviewIsSet(true);
		this.wordNumTooEasy = wordNumTooEasy;
		setWordNumTooEasyIsSet(true);
		this.testCorrectRate = testCorrectRate;
		setTestCorrectRateIsSet(true);
		this.timeTest = timeTest;
		setTimeTestIsSet(true);
		this.newKnowCount = newKnowCount;
		setNewKnowCountIsSet(true);
		this.newUnknowCount = newUnknowCount;
		setNewUnknowCountIsSet(true);
		this.newTooEasyCount = newTooEasyCount;
		setNewTooEasyCountIsSet(true);
		this.reviewKnowCount = reviewKnowCount;
		setReviewKnowCountIsSet(true);
		this.reviewUnknowCount = reviewUnknowCount;
		setReviewUnknowCountIsSet(true);
		this.reviewTooEasyCount = reviewTooEasyCount;
		setReviewTooEasyCountIsSet(true);
		this.canReviewSum = canReviewSum;
		setCanReviewSumIsSet(true);
		this.detail = detail;
	}

	// Copies the presence bits as a whole before the values, so each primitive keeps its set or
	// unset state exactly. The strings are shared by reference, which is enough because String is
	// immutable.
	public StatDailyDataTf(StatDailyDataTf other) {
		__isset_bitfield = other.__isset_bitfield;
		this.dateId = other.dateId;
		this.timeTotal = other.timeTotal;
		if (other.isSetTimeDetail()) {
			this.timeDetail = other.timeDetail;
		}
		this.wordNumLearn = other.wordNumLearn;
		this.wordNumReview = other.wordNumReview;
		this.wordNumTooEasy = other.wordNumTooEasy;
		this.testCorrectRate = other.testCorrectRate;
		this.timeTest = other.timeTest;
		this.newKnowCount = other.newKnowCount;
		this.newUnknowCount = other.newUnknowCount;
		this.newTooEasyCount = other.newTooEasyCount;
		this.reviewKnowCount = other.reviewKnowCount;
		this.reviewUnknowCount = other.reviewUnknowCount;
		this.reviewTooEasyCount = other.reviewTooEasyCount;
		this.canReviewSum = other.canReviewSum;
		if (other.isSetDetail()) {
			this.detail = other.detail;
		}
	}

	// Delegates to the copy constructor. Every field is a primitive or an immutable String, so the
	// copy can be changed without affecting this object.
	@Override
	public StatDailyDataTf deepCopy() {
		return new StatDailyDataTf(this);
	}

	// Returns the object to the state the no-argument constructor gives: every presence bit
	// cleared, every primitive zeroed and both strings nulled.
	@Override 
	public void clear() {
		setDateIdIsSet(false);
		this.dateId = 0;
		setTimeTotalIsSet(false);
		this.timeTotal = 0L;
		this.timeDetail = null;
		setWordNumLearnIsSet(false);
		this.wordNumLearn = 0;
		setWordNumReviewIsSet(false);
		this.wordNumReview = 0;
		setWordNumTooEasyIsSet(false);
		this.wordNumTooEasy = 0;
		setTestCorrectRateIsSet(false);
		this.testCorrectRate = 0;
		setTimeTestIsSet(false);
		this.timeTest = 0L;
		setNewKnowCountIsSet(false);
		this.newKnowCount = 0;
		setNewUnknowCountIsSet(false);
		this.newUnknowCount = 0;
		setNewTooEasyCountIsSet(false);
		this.newTooEasyCount = 0;
		setReviewKnowCountIsSet(false);
		this.reviewKnowCount = 0;
		setReviewUnknowCountIsSet(false);
		this.reviewUnknowCount = 0;
		setReviewTooEasyCountIsSet(false);
		this.reviewTooEasyCount = 0;
		setCanReviewSumIsSet(false);
		this.canReviewSum = 0;
		this.detail = null;
	}

	public int getDateId() {
		return this.dateId;
	}

	public StatDailyDataTf setDateId(int dateId) {
		this.dateId = dateId;
		setDateIdIsSet(true);
		return this;
	}

	// Clears only the presence bit; dateId keeps its value. getDateId, toString, equals and the
	// standard writer still see the old number.
	public void unsetDateId() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __DATEID_ISSET_ID);
	}

	public boolean isSetDateId() {
		return EncodingUtils.testBit(__isset_bitfield, __DATEID_ISSET_ID);
	}

	// Sets or clears bit 0 without touching dateId. The readers call it with true right after they
	// store a decoded value.
	public void setDateIdIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __DATEID_ISSET_ID, __value);
	}

	public long getTimeTotal() {
		return this.timeTotal;
	}

	public StatDailyDataTf setTimeTotal(long timeTotal) {
		this.timeTotal = timeTotal;
		setTimeTotalIsSet(true);
		return this;
	}

	public void unsetTimeTotal() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIMETOTAL_ISSET_ID);
	}

	public boolean isSetTimeTotal() {
		return EncodingUtils.testBit(__isset_bitfield, __TIMETOTAL_ISSET_ID);
	}

	public void setTimeTotalIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIMETOTAL_ISSET_ID, __value);
	}

	public String getTimeDetail() {
		return this.timeDetail;
	}

	// Passing null here has the same effect as unsetTimeDetail, because presence for this field is
	// simply a non-null value.
	public StatDailyDataTf setTimeDetail(String timeDetail) {
		this.timeDetail = timeDetail;
		return this;
	}

	public void unsetTimeDetail() {
		this.timeDetail = null;
	}

	public boolean isSetTimeDetail() {
		return this.timeDetail != null;
	}

	// Only false has an effect, and it nulls the string. True cannot make a null string present,
	// so when the readers call it with true after assigning, nothing changes.
	public void setTimeDetailIsSet(boolean __value) {
		if (!__value) {
			this.timeDetail = null;
		}
	}

	public int getWordNumLearn() {
		return this.wordNumLearn;
	}

	// This setter and every other primitive setter stores the value and then raises the field's
	// bit, so even zero counts as present. Each returns this so calls can be chained.
	public StatDailyDataTf setWordNumLearn(int wordNumLearn) {
		this.wordNumLearn = wordNumLearn;
		setWordNumLearnIsSet(true);
		return this;
	}

	public void unsetWordNumLearn() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDNUMLEARN_ISSET_ID);
	}

	public boolean isSetWordNumLearn() {
		return EncodingUtils.testBit(__isset_bitfield, __WORDNUMLEARN_ISSET_ID);
	}

	public void setWordNumLearnIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDNUMLEARN_ISSET_ID, __value);
	}

	public int getWordNumReview() {
		return this.wordNumReview;
	}

	public StatDailyDataTf setWordNumReview(int wordNumReview) {
		this.wordNumReview = wordNumReview;
		setWordNumReviewIsSet(true);
		return this;
	}

	public void unsetWordNumReview() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDNUMREVIEW_ISSET_ID);
	}

	public boolean isSetWordNumReview() {
		return EncodingUtils.testBit(__isset_bitfield, __WORDNUMREVIEW_ISSET_ID);
	}

	public void setWordNumReviewIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDNUMREVIEW_ISSET_ID, __value);
	}

	public int getWordNumTooEasy() {
		return this.wordNumTooEasy;
	}

	public StatDailyDataTf setWordNumTooEasy(int wordNumTooEasy) {
		this.wordNumTooEasy = wordNumTooEasy;
		setWordNumTooEasyIsSet(true);
		return this;
	}

	public void unsetWordNumTooEasy() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __WORDNUMTOOEASY_ISSET_ID);
	}

	public boolean isSetWordNumTooEasy() {
		return EncodingUtils.testBit(__isset_bitfield, __WORDNUMTOOEASY_ISSET_ID);
	}

	public void setWordNumTooEasyIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __WORDNUMTOOEASY_ISSET_ID, __value);
	}

	public int getTestCorrectRate() {
		return this.testCorrectRate;
	}

	public StatDailyDataTf setTestCorrectRate(int testCorrectRate) {
		this.testCorrectRate = testCorrectRate;
		setTestCorrectRateIsSet(true);
		return this;
	}

	public void unsetTestCorrectRate() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TESTCORRECTRATE_ISSET_ID);
	}

	public boolean isSetTestCorrectRate() {
		return EncodingUtils.testBit(__isset_bitfield, __TESTCORRECTRATE_ISSET_ID);
	}

	public void setTestCorrectRateIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TESTCORRECTRATE_ISSET_ID, __value);
	}

	// timeTest and timeTotal are the only 64-bit fields. The generic accessors box them as Long,
	// whereas every other numeric field is boxed as Integer.
	public long getTimeTest() {
		return this.timeTest;
	}

	public StatDailyDataTf setTimeTest(long timeTest) {
		this.timeTest = timeTest;
		setTimeTestIsSet(true);
		return this;
	}

	public void unsetTimeTest() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __TIMETEST_ISSET_ID);
	}

	public boolean isSetTimeTest() {
		return EncodingUtils.testBit(__isset_bitfield, __TIMETEST_ISSET_ID);
	}

	public void setTimeTestIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __TIMETEST_ISSET_ID, __value);
	}

	public int getNewKnowCount() {
		return this.newKnowCount;
	}

	public StatDailyDataTf setNewKnowCount(int newKnowCount) {
		this.newKnowCount = newKnowCount;
		setNewKnowCountIsSet(true);
		return this;
	}

	public void unsetNewKnowCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NEWKNOWCOUNT_ISSET_ID);
	}

	public boolean isSetNewKnowCount() {
		return EncodingUtils.testBit(__isset_bitfield, __NEWKNOWCOUNT_ISSET_ID);
	}

	public void setNewKnowCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NEWKNOWCOUNT_ISSET_ID, __value);
	}

	public int getNewUnknowCount() {
		return this.newUnknowCount;
	}

	public StatDailyDataTf setNewUnknowCount(int newUnknowCount) {
		this.newUnknowCount = newUnknowCount;
		setNewUnknowCountIsSet(true);
		return this;
	}

	public void unsetNewUnknowCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NEWUNKNOWCOUNT_ISSET_ID);
	}

	public boolean isSetNewUnknowCount() {
		return EncodingUtils.testBit(__isset_bitfield, __NEWUNKNOWCOUNT_ISSET_ID);
	}

	public void setNewUnknowCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NEWUNKNOWCOUNT_ISSET_ID, __value);
	}

	public int getNewTooEasyCount() {
		return this.newTooEasyCount;
	}

	public StatDailyDataTf setNewTooEasyCount(int newTooEasyCount) {
		this.newTooEasyCount = newTooEasyCount;
		setNewTooEasyCountIsSet(true);
		return this;
	}

	public void unsetNewTooEasyCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NEWTOOEASYCOUNT_ISSET_ID);
	}

	public boolean isSetNewTooEasyCount() {
		return EncodingUtils.testBit(__isset_bitfield, __NEWTOOEASYCOUNT_ISSET_ID);
	}

	public void setNewTooEasyCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NEWTOOEASYCOUNT_ISSET_ID, __value);
	}

	public int getReviewKnowCount() {
		return this.reviewKnowCount;
	}

	public StatDailyDataTf setReviewKnowCount(int reviewKnowCount) {
		this.reviewKnowCount = reviewKnowCount;
		setReviewKnowCountIsSet(true);
		return this;
	}

	public void unsetReviewKnowCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __REVIEWKNOWCOUNT_ISSET_ID);
	}

	public boolean isSetReviewKnowCount() {
		return EncodingUtils.testBit(__isset_bitfield, __REVIEWKNOWCOUNT_ISSET_ID);
	}

	public void setReviewKnowCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __REVIEWKNOWCOUNT_ISSET_ID, __value);
	}

	public int getReviewUnknowCount() {
		return this.reviewUnknowCount;
	}

	public StatDailyDataTf setReviewUnknowCount(int reviewUnknowCount) {
		this.reviewUnknowCount = reviewUnknowCount;
		setReviewUnknowCountIsSet(true);
		return this;
	}

	public void unsetReviewUnknowCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __REVIEWUNKNOWCOUNT_ISSET_ID);
	}

	public boolean isSetReviewUnknowCount() {
		return EncodingUtils.testBit(__isset_bitfield, __REVIEWUNKNOWCOUNT_ISSET_ID);
	}

	public void setReviewUnknowCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __REVIEWUNKNOWCOUNT_ISSET_ID, __value);
	}

	public int getReviewTooEasyCount() {
		return this.reviewTooEasyCount;
	}

	public StatDailyDataTf setReviewTooEasyCount(int reviewTooEasyCount) {
		this.reviewTooEasyCount = reviewTooEasyCount;
		setReviewTooEasyCountIsSet(true);
		return this;
	}

	public void unsetReviewTooEasyCount() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __REVIEWTOOEASYCOUNT_ISSET_ID);
	}

	public boolean isSetReviewTooEasyCount() {
		return EncodingUtils.testBit(__isset_bitfield, __REVIEWTOOEASYCOUNT_ISSET_ID);
	}

	public void setReviewTooEasyCountIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __REVIEWTOOEASYCOUNT_ISSET_ID, __value);
	}

	public int getCanReviewSum() {
		return this.canReviewSum;
	}

	public StatDailyDataTf setCanReviewSum(int canReviewSum) {
		this.canReviewSum = canReviewSum;
		setCanReviewSumIsSet(true);
		return this;
	}

	public void unsetCanReviewSum() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __CANREVIEWSUM_ISSET_ID);
	}

	public boolean isSetCanReviewSum() {
		return EncodingUtils.testBit(__isset_bitfield, __CANREVIEWSUM_ISSET_ID);
	}

	public void setCanReviewSumIsSet(boolean __value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __CANREVIEWSUM_ISSET_ID, __value);
	}

	public String getDetail() {
		return this.detail;
	}

	// As with timeDetail, null leaves the field absent for equals, hashCode, compareTo and both
	// writers.
	public StatDailyDataTf setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	public void unsetDetail() {
		this.detail = null;
	}

	public boolean isSetDetail() {
		return this.detail != null;
	}

	// Mirrors setTimeDetailIsSet: only false acts, by nulling detail.
	public void setDetailIsSet(boolean __value) {
		if (!__value) {
			this.detail = null;
		}
	}

	// Generic setter used by reflective Thrift code. A null value unsets the field; any other
	// value is cast to the field's boxed type, so an Integer passed for TIME_TOTAL throws
	// ClassCastException. A null field makes the switch throw NullPointerException.
	@Override
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case DATE_ID:
			if (value == null) {
				unsetDateId();
			} else {
				// The cast Integer is unboxed into the ordinary setter, which also raises the
				// presence bit.
				setDateId((Integer)value);
			}
			break;

		case TIME_TOTAL:
			if (value == null) {
				unsetTimeTotal();
			} else {
				setTimeTotal((Long)value);
			}
			break;

		case TIME_DETAIL:
			if (value == null) {
				unsetTimeDetail();
			} else {
				setTimeDetail((String)value);
			}
			break;

		case WORD_NUM_LEARN:
			if (value == null) {
				unsetWordNumLearn();
			} else {
				setWordNumLearn((Integer)value);
			}
			break;

		case WORD_NUM_REVIEW:
			if (value == null) {
				unsetWordNumReview();
			} else {
				setWordNumReview((Integer)value);
			}
			break;

		case WORD_NUM_TOO_EASY:
			if (value == null) {
				unsetWordNumTooEasy();
			} else {
				setWordNumTooEasy((Integer)value);
			}
			break;

		case TEST_CORRECT_RATE:
			if (value == null) {
				unsetTestCorrectRate();
			} else {
				setTestCorrectRate((Integer)value);
			}
			break;

		case TIME_TEST:
			if (value == null) {
				unsetTimeTest();
			} else {
				setTimeTest((Long)value);
			}
			break;

		case NEW_KNOW_COUNT:
			if (value == null) {
				unsetNewKnowCount();
			} else {
				setNewKnowCount((Integer)value);
			}
			break;

		case NEW_UNKNOW_COUNT:
			if (value == null) {
				unsetNewUnknowCount();
			} else {
				setNewUnknowCount((Integer)value);
			}
			break;

		case NEW_TOO_EASY_COUNT:
			if (value == null) {
				unsetNewTooEasyCount();
			} else {
				setNewTooEasyCount((Integer)value);
			}
			break;

		case REVIEW_KNOW_COUNT:
			if (value == null) {
				unsetReviewKnowCount();
			} else {
				setReviewKnowCount((Integer)value);
			}
			break;

		case REVIEW_UNKNOW_COUNT:
			if (value == null) {
				unsetReviewUnknowCount();
			} else {
				setReviewUnknowCount((Integer)value);
			}
			break;

		case REVIEW_TOO_EASY_COUNT:
			if (value == null) {
				unsetReviewTooEasyCount();
			} else {
				setReviewTooEasyCount((Integer)value);
			}
			break;

		case CAN_REVIEW_SUM:
			if (value == null) {
				unsetCanReviewSum();
			} else {
				setCanReviewSum((Integer)value);
			}
			break;

		case DETAIL:
			if (value == null) {
				unsetDetail();
			} else {
				setDetail((String)value);
			}
			break;

		}
	}

	// Boxes the primitives into Integer or Long and returns them whether or not they are set, so
	// an unset dateId reads back as 0, not null. Strings come back as stored, possibly null.
	@Override
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case DATE_ID:
			return Integer.valueOf(getDateId());

		case TIME_TOTAL:
			return Long.valueOf(getTimeTotal());

		case TIME_DETAIL:
			return getTimeDetail();

		case WORD_NUM_LEARN:
			return Integer.valueOf(getWordNumLearn());

		case WORD_NUM_REVIEW:
			return Integer.valueOf(getWordNumReview());

		case WORD_NUM_TOO_EASY:
			return Integer.valueOf(getWordNumTooEasy());

		case TEST_CORRECT_RATE:
			return Integer.valueOf(getTestCorrectRate());

		case TIME_TEST:
			return Long.valueOf(getTimeTest());

		case NEW_KNOW_COUNT:
			return Integer.valueOf(getNewKnowCount());

		case NEW_UNKNOW_COUNT:
			return Integer.valueOf(getNewUnknowCount());

		case NEW_TOO_EASY_COUNT:
			return Integer.valueOf(getNewTooEasyCount());

		case REVIEW_KNOW_COUNT:
			return Integer.valueOf(getReviewKnowCount());

		case REVIEW_UNKNOW_COUNT:
			return Integer.valueOf(getReviewUnknowCount());

		case REVIEW_TOO_EASY_COUNT:
			return Integer.valueOf(getReviewTooEasyCount());

		case CAN_REVIEW_SUM:
			return Integer.valueOf(getCanReviewSum());

		case DETAIL:
			return getDetail();

		}
		// Reached only for a constant without a case above. Every current constant returns
		// earlier, and a null field fails at the switch before getting here.
		throw new IllegalStateException();
	}

	// Dispatches to the matching per-field presence check. A null field is caught before the
	// switch and raises IllegalArgumentException instead of NullPointerException.
	@Override
	public boolean isSet(_Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case DATE_ID:
			return isSetDateId();
		case TIME_TOTAL:
			return isSetTimeTotal();
		case TIME_DETAIL:
			return isSetTimeDetail();
		case WORD_NUM_LEARN:
			return isSetWordNumLearn();
		case WORD_NUM_REVIEW:
			return isSetWordNumReview();
		case WORD_NUM_TOO_EASY:
			return isSetWordNumTooEasy();
		case TEST_CORRECT_RATE:
			return isSetTestCorrectRate();
		case TIME_TEST:
			return isSetTimeTest();
		case NEW_KNOW_COUNT:
			return isSetNewKnowCount();
		case NEW_UNKNOW_COUNT:
			return isSetNewUnknowCount();
		case NEW_TOO_EASY_COUNT:
			return isSetNewTooEasyCount();
		case REVIEW_KNOW_COUNT:
			return isSetReviewKnowCount();
		case REVIEW_UNKNOW_COUNT:
			return isSetReviewUnknowCount();
		case REVIEW_TOO_EASY_COUNT:
			return isSetReviewTooEasyCount();
		case CAN_REVIEW_SUM:
			return isSetCanReviewSum();
		case DETAIL:
			return isSetDetail();
		}
		throw new IllegalStateException();
	}

	// The type check comes before the cast, so null or an object of another type gives false
	// instead of throwing.
	@Override
	public boolean equals(Object that) {
		if (that == null) {
			return false;
		}
		if (that instanceof StatDailyDataTf) {
			return this.equals((StatDailyDataTf)that);
		}
		return false;
	}


	// Compares the fourteen primitives by value alone and ignores their presence bits, so a
	// default object equals one that called setDateId(0). The two strings must be either both
	// absent or both present and equal.
	public boolean equals(StatDailyDataTf that) {
		if (that == null) {
			return false;
		}

		if (this.dateId != that.dateId) {
			return false;
		}

		if (this.timeTotal != that.timeTotal) {
			return false;
		}

		boolean this_present_timeDetail = this.isSetTimeDetail();
		boolean that_present_timeDetail = that.isSetTimeDetail();
		// Entered only when at least one side has the string. If only one side has it the result
		// is false; past that check both strings are non-null, so the equals call cannot throw.
		if (this_present_timeDetail || that_present_timeDetail) {
			if (!(this_present_timeDetail && that_present_timeDetail)) {
				return false;
			}
			if (!this.timeDetail.equals(that.timeDetail)) {
				return false;
			}
		}

		if (this.wordNumLearn != that.wordNumLearn) {
			return false;
		}

		if (this.wordNumReview != that.wordNumReview) {
			return false;
		}

		if (this.wordNumTooEasy != that.wordNumTooEasy) {
			return false;
		}

		if (this.testCorrectRate != that.testCorrectRate) {
			return false;
		}

		if (this.timeTest != that.timeTest) {
			return false;
		}

		if (this.newKnowCount != that.newKnowCount) {
			return false;
		}

		if (this.newUnknowCount != that.newUnknowCount) {
			return false;
		}

		if (this.newTooEasyCount != that.newTooEasyCount) {
			return false;
		}

		if (this.reviewKnowCount != that.reviewKnowCount) {
			return false;
		}

		if (this.reviewUnknowCount != that.reviewUnknowCount) {
			return false;
		}

		if (this.reviewTooEasyCount != that.reviewTooEasyCount) {
			return false;
		}

		if (this.canReviewSum != that.canReviewSum) {
			return false;
		}

		boolean this_present_detail = this.isSetDetail();
		boolean that_present_detail = that.isSetDetail();
		if (this_present_detail || that_present_detail) {
			if (!(this_present_detail && that_present_detail)) {
				return false;
			}
			if (!this.detail.equals(that.detail)) {
				return false;
			}
		}

		return true;
	}

	// Builds a list that mirrors equals and returns List.hashCode of it. Objects that compare
	// equal produce the same list, so their hash codes agree.
	@Override
	public int hashCode() {
		List<Object> list = new ArrayList<Object>();

		// The constant true keeps the list layout fixed for every primitive, matching equals,
		// which ignores their presence. The strings instead add their real presence flag, and add
		// their value only when present.
		list.add(true);
		list.add(dateId);

		list.add(true);
		list.add(timeTotal);

		boolean present_timeDetail = isSetTimeDetail();
		list.add(present_timeDetail);
		if (present_timeDetail)
			list.add(timeDetail);

		list.add(true);
		list.add(wordNumLearn);

		list.add(true);
		list.add(wordNumReview);

		list.add(true);
		list.add(wordNumTooEasy);

		list.add(true);
		list.add(testCorrectRate);

		list.add(true);
		list.add(timeTest);

		list.add(true);
		list.add(newKnowCount);

		list.add(true);
		list.add(newUnknowCount);

		list.add(true);
		list.add(newTooEasyCount);

		list.add(true);
		list.add(reviewKnowCount);

		list.add(true);
		list.add(reviewUnknowCount);

		list.add(true);
		list.add(reviewTooEasyCount);

		list.add(true);
		list.add(canReviewSum);

		boolean present_detail = isSetDetail();
		list.add(present_detail);
		if (present_detail)
			list.add(detail);

		return list.hashCode();
	}

	// Orders field by field in wire-id order and returns at the first difference. For each field,
	// an unset one sorts before a set one because Boolean false compares below true. When both are
	// set, TBaseHelper compares the values. For example, with dateId 0 on both sides, an object
	// whose dateId bit is clear returns -1 against one that called setDateId(0).
	@Override
	public int compareTo(StatDailyDataTf other) {
		// An instance of a subclass is ordered by class name rather than by fields. other must be
		// non-null, or the getClass call throws NullPointerException.
		if (!StatDailyDataTf.class.equals(other.getClass())) {
			return StatDailyDataTf.class.getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetDateId()).compareTo(other.isSetDateId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		// When both sides are unset the value comparison is skipped, so differing stored values
		// behind clear bits do not affect the order.
		if (isSetDateId()) {
			lastComparison = TBaseHelper.compareTo(this.dateId, other.dateId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTimeTotal()).compareTo(other.isSetTimeTotal());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTimeTotal()) {
			lastComparison = TBaseHelper.compareTo(this.timeTotal, other.timeTotal);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		// For the strings, presence is non-null, and the natural String order decides once both
		// strings exist.
		lastComparison = Boolean.valueOf(isSetTimeDetail()).compareTo(other.isSetTimeDetail());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTimeDetail()) {
			lastComparison = TBaseHelper.compareTo(this.timeDetail, other.timeDetail);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetWordNumLearn()).compareTo(other.isSetWordNumLearn());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetWordNumLearn()) {
			lastComparison = TBaseHelper.compareTo(this.wordNumLearn, other.wordNumLearn);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetWordNumReview()).compareTo(other.isSetWordNumReview());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetWordNumReview()) {
			lastComparison = TBaseHelper.compareTo(this.wordNumReview, other.wordNumReview);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetWordNumTooEasy()).compareTo(other.isSetWordNumTooEasy());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetWordNumTooEasy()) {
			lastComparison = TBaseHelper.compareTo(this.wordNumTooEasy, other.wordNumTooEasy);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTestCorrectRate()).compareTo(other.isSetTestCorrectRate());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTestCorrectRate()) {
			lastComparison = TBaseHelper.compareTo(this.testCorrectRate, other.testCorrectRate);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetTimeTest()).compareTo(other.isSetTimeTest());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetTimeTest()) {
			lastComparison = TBaseHelper.compareTo(this.timeTest, other.timeTest);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetNewKnowCount()).compareTo(other.isSetNewKnowCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetNewKnowCount()) {
			lastComparison = TBaseHelper.compareTo(this.newKnowCount, other.newKnowCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetNewUnknowCount()).compareTo(other.isSetNewUnknowCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetNewUnknowCount()) {
			lastComparison = TBaseHelper.compareTo(this.newUnknowCount, other.newUnknowCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetNewTooEasyCount()).compareTo(other.isSetNewTooEasyCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetNewTooEasyCount()) {
			lastComparison = TBaseHelper.compareTo(this.newTooEasyCount, other.newTooEasyCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetReviewKnowCount()).compareTo(other.isSetReviewKnowCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetReviewKnowCount()) {
			lastComparison = TBaseHelper.compareTo(this.reviewKnowCount, other.reviewKnowCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetReviewUnknowCount()).compareTo(other.isSetReviewUnknowCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetReviewUnknowCount()) {
			lastComparison = TBaseHelper.compareTo(this.reviewUnknowCount, other.reviewUnknowCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetReviewTooEasyCount()).compareTo(other.isSetReviewTooEasyCount());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetReviewTooEasyCount()) {
			lastComparison = TBaseHelper.compareTo(this.reviewTooEasyCount, other.reviewTooEasyCount);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetCanReviewSum()).compareTo(other.isSetCanReviewSum());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCanReviewSum()) {
			lastComparison = TBaseHelper.compareTo(this.canReviewSum, other.canReviewSum);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetDetail()).compareTo(other.isSetDetail());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetDetail()) {
			lastComparison = TBaseHelper.compareTo(this.detail, other.detail);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	// Returns null for ids outside 1 to 16, as findByThriftId does.
	@Override
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	// The same object can be read from tagged standard streams or from compact tuple streams,
	// depending on the protocol. Fields that do not appear in the stream keep whatever this object
	// already held, so reuse an object only after clear if old values must not leak through.
	@Override
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	// Chooses the scheme the same way read does, so the writer and reader have to use protocols
	// that report the same scheme class.
	@Override
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	// Prints every field, including unset primitives, which show their stored value such as 0.
	// Absent strings are printed as null, so the output alone does not show which primitives are
	// set.
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("StatDailyDataTf(");

		sb.append("dateId:");
		sb.append(this.dateId);
		sb.append(", ");
		sb.append("timeTotal:");
		sb.append(this.timeTotal);
		sb.append(", ");
		sb.append("timeDetail:");
		if (this.timeDetail == null) {
			sb.append("null");
		} else {
			sb.append(this.timeDetail);
		}
		sb.append(", ");
		sb.append("wordNumLearn:");
		sb.append(this.wordNumLearn);
		sb.append(", ");
		sb.append("wordNumReview:");
		sb.append(this.wordNumReview);
		sb.append(", ");
		sb.append("wordNumTooEasy:");
		sb.append(this.wordNumTooEasy);
		sb.append(", ");
		sb.append("testCorrectRate:");
		sb.append(this.testCorrectRate);
		sb.append(", ");
		sb.append("timeTest:");
		sb.append(this.timeTest);
		sb.append(", ");
		sb.append("newKnowCount:");
		sb.append(this.newKnowCount);
		sb.append(", ");
		sb.append("newUnknowCount:");
		sb.append(this.newUnknowCount);
		sb.append(", ");
		sb.append("newTooEasyCount:");
		sb.append(this.newTooEasyCount);
		sb.append(", ");
		sb.append("reviewKnowCount:");
		sb.append(this.reviewKnowCount);
		sb.append(", ");
		sb.append("reviewUnknowCount:");
		sb.append(this.reviewUnknowCount);
		sb.append(", ");
		sb.append("reviewTooEasyCount:");
		sb.append(this.reviewTooEasyCount);
		sb.append(", ");
		sb.append("canReviewSum:");
		sb.append(this.canReviewSum);
		sb.append(", ");
		sb.append("detail:");
		if (this.detail == null) {
			sb.append("null");
		} else {
			sb.append(this.detail);
		}
		sb.append(")");
		return sb.toString();
	}

	// Performs no checks. Since every field carries the DEFAULT requirement, both schemes accept
	// and produce any combination of present fields.
	public void validate() throws TException {
	}

	// Java serialization hook that replaces the default field-by-field form with the compact
	// Thrift protocol written onto the object stream. TException is wrapped in IOException to fit
	// the method signature.
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	// Mirror of writeObject, and it must use the same compact protocol. The presence bits are
	// cleared first, so only fields decoded from the stream count as set afterwards.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			__isset_bitfield = 0;
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new IOException(te);
		}
	}

	// Returns a new scheme object on each call. The scheme keeps no state of its own and works
	// only on the struct passed to it.
	private static class StandardSchemeFactory implements SchemeFactory {
		@Override
		public StandardScheme getScheme() {
			return new StandardSchemeImpl();
		}
	}

	// Tagged encoding: each value is preceded by its field id and type, and a STOP marker ends the
	// record. The reader therefore accepts fields in any order and tolerates ids it does not know.
	private static class StandardSchemeImpl extends StandardScheme<StatDailyDataTf> {

		@Override
		public void read(TProtocol iprot, StatDailyDataTf struct) throws TException {
			TField schemeField;
			// The loop reads field headers until it meets STOP, so it neither expects every field
			// nor needs them in id order.
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) { 
					break;
				}
				// A known id is accepted only with its declared type. For example, id 1 arriving
				// as I64 is skipped, and dateId and its bit stay as they were.
				switch (schemeField.id) {
					case 1: // DATE_ID
						if (schemeField.type == TType.I32) {
							struct.dateId = iprot.readI32();
							struct.setDateIdIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2: // TIME_TOTAL
						if (schemeField.type == TType.I64) {
							struct.timeTotal = iprot.readI64();
							struct.setTimeTotalIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3: // TIME_DETAIL
						if (schemeField.type == TType.STRING) {
							struct.timeDetail = iprot.readString();
							// The call with true leaves timeDetail as assigned; presence already
							// follows from the string that readString returned.
							struct.setTimeDetailIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 4: // WORD_NUM_LEARN
						if (schemeField.type == TType.I32) {
							struct.wordNumLearn = iprot.readI32();
							struct.setWordNumLearnIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 5: // WORD_NUM_REVIEW
						if (schemeField.type == TType.I32) {
							struct.wordNumReview = iprot.readI32();
							struct.setWordNumReviewIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 6: // WORD_NUM_TOO_EASY
						if (schemeField.type == TType.I32) {
							struct.wordNumTooEasy = iprot.readI32();
							struct.setWordNumTooEasyIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 7: // TEST_CORRECT_RATE
						if (schemeField.type == TType.I32) {
							struct.testCorrectRate = iprot.readI32();
							struct.setTestCorrectRateIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 8: // TIME_TEST
						if (schemeField.type == TType.I64) {
							struct.timeTest = iprot.readI64();
							struct.setTimeTestIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 9: // NEW_KNOW_COUNT
						if (schemeField.type == TType.I32) {
							struct.newKnowCount = iprot.readI32();
							struct.setNewKnowCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 10: // NEW_UNKNOW_COUNT
						if (schemeField.type == TType.I32) {
							struct.newUnknowCount = iprot.readI32();
							struct.setNewUnknowCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 11: // NEW_TOO_EASY_COUNT
						if (schemeField.type == TType.I32) {
							struct.newTooEasyCount = iprot.readI32();
							struct.setNewTooEasyCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 12: // REVIEW_KNOW_COUNT
						if (schemeField.type == TType.I32) {
							struct.reviewKnowCount = iprot.readI32();
							struct.setReviewKnowCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 13: // REVIEW_UNKNOW_COUNT
						if (schemeField.type == TType.I32) {
							struct.reviewUnknowCount = iprot.readI32();
							struct.setReviewUnknowCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 14: // REVIEW_TOO_EASY_COUNT
						if (schemeField.type == TType.I32) {
							struct.reviewTooEasyCount = iprot.readI32();
							struct.setReviewTooEasyCountIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 15: // CAN_REVIEW_SUM
						if (schemeField.type == TType.I32) {
							struct.canReviewSum = iprot.readI32();
							struct.setCanReviewSumIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 16: // DETAIL
						if (schemeField.type == TType.STRING) {
							struct.detail = iprot.readString();
							struct.setDetailIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					// Ids this struct does not define are skipped whole, including nested content,
					// so records that carry extra fields can still be read.
					default:
						TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Called after every field, skipped ones included, to keep the protocol's field
				// bookkeeping in step before the next header is read.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			struct.validate();
		}

		/**
		 * Writes the fourteen primitives unconditionally, even when their bits are clear, and
		 * writes the strings only when non-null. A default-constructed object therefore goes out
		 * with zeros under ids 1, 2 and 4 to 15, and a standard read of that output marks all of
		 * those fields set.
		 */
		@Override
		public void write(TProtocol oprot, StatDailyDataTf struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			oprot.writeFieldBegin(DATE_ID_FIELD_DESC);
			oprot.writeI32(struct.dateId);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(TIME_TOTAL_FIELD_DESC);
			oprot.writeI64(struct.timeTotal);
			oprot.writeFieldEnd();
			if (struct.timeDetail != null) {
				oprot.writeFieldBegin(TIME_DETAIL_FIELD_DESC);
				oprot.writeString(struct.timeDetail);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(WORD_NUM_LEARN_FIELD_DESC);
			oprot.writeI32(struct.wordNumLearn);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(WORD_NUM_REVIEW_FIELD_DESC);
			oprot.writeI32(struct.wordNumReview);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(WORD_NUM_TOO_EASY_FIELD_DESC);
			oprot.writeI32(struct.wordNumTooEasy);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(TEST_CORRECT_RATE_FIELD_DESC);
			oprot.writeI32(struct.testCorrectRate);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(TIME_TEST_FIELD_DESC);
			oprot.writeI64(struct.timeTest);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(NEW_KNOW_COUNT_FIELD_DESC);
			oprot.writeI32(struct.newKnowCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(NEW_UNKNOW_COUNT_FIELD_DESC);
			oprot.writeI32(struct.newUnknowCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(NEW_TOO_EASY_COUNT_FIELD_DESC);
			oprot.writeI32(struct.newTooEasyCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(REVIEW_KNOW_COUNT_FIELD_DESC);
			oprot.writeI32(struct.reviewKnowCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(REVIEW_UNKNOW_COUNT_FIELD_DESC);
			oprot.writeI32(struct.reviewUnknowCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(REVIEW_TOO_EASY_COUNT_FIELD_DESC);
			oprot.writeI32(struct.reviewTooEasyCount);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(CAN_REVIEW_SUM_FIELD_DESC);
			oprot.writeI32(struct.canReviewSum);
			oprot.writeFieldEnd();
			if (struct.detail != null) {
				oprot.writeFieldBegin(DETAIL_FIELD_DESC);
				oprot.writeString(struct.detail);
				oprot.writeFieldEnd();
			}
			// The STOP marker is what ends the reader's loop; without it the reader would try to
			// decode whatever follows as another field.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	// Returns a new, stateless tuple scheme on each call, like the standard factory.
	private static class TupleSchemeFactory implements SchemeFactory {
		@Override
		public TupleScheme getScheme() {
			return new TupleSchemeImpl();
		}
	}

	// Compact form with no field ids or types on the wire. Both sides must agree on the field list
	// and its order, because the reader relies only on bit positions and sequence.
	private static class TupleSchemeImpl extends TupleScheme<StatDailyDataTf> {

		@Override
		public void write(TProtocol prot, StatDailyDataTf struct) throws TException {
			// Relies on the protocol being a TTupleProtocol, which provides the bit-set read and
			// write; any other protocol type throws ClassCastException here.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			// Mask positions 0 to 15 are the wire ids minus one and include the two strings, so
			// they differ from the presence-bit ids. For example, wordNumLearn is mask bit 3 but
			// presence bit 2.
			BitSet optionals = new BitSet();
			if (struct.isSetDateId()) {
				optionals.set(0);
			}
			if (struct.isSetTimeTotal()) {
				optionals.set(1);
			}
			if (struct.isSetTimeDetail()) {
				optionals.set(2);
			}
			if (struct.isSetWordNumLearn()) {
				optionals.set(3);
			}
			if (struct.isSetWordNumReview()) {
				optionals.set(4);
			}
			if (struct.isSetWordNumTooEasy()) {
				optionals.set(5);
			}
			if (struct.isSetTestCorrectRate()) {
				optionals.set(6);
			}
			if (struct.isSetTimeTest()) {
				optionals.set(7);
			}
			if (struct.isSetNewKnowCount()) {
				optionals.set(8);
			}
			if (struct.isSetNewUnknowCount()) {
				optionals.set(9);
			}
			if (struct.isSetNewTooEasyCount()) {
				optionals.set(10);
			}
			if (struct.isSetReviewKnowCount()) {
				optionals.set(11);
			}
			if (struct.isSetReviewUnknowCount()) {
				optionals.set(12);
			}
			if (struct.isSetReviewTooEasyCount()) {
				optionals.set(13);
			}
			if (struct.isSetCanReviewSum()) {
				optionals.set(14);
			}
			if (struct.isSetDetail()) {
				optionals.set(15);
			}
			// Writes exactly 16 mask bits, then the values of the set fields in the same order.
			// For example, with only dateId and detail set, bits 0 and 15 go out, followed by one
			// I32 and one string.
			oprot.writeBitSet(optionals, 16);
			// Unlike the standard writer, an unset primitive is left out here entirely, so after a
			// tuple round trip its bit stays clear.
			if (struct.isSetDateId()) {
				oprot.writeI32(struct.dateId);
			}
			if (struct.isSetTimeTotal()) {
				oprot.writeI64(struct.timeTotal);
			}
			if (struct.isSetTimeDetail()) {
				oprot.writeString(struct.timeDetail);
			}
			if (struct.isSetWordNumLearn()) {
				oprot.writeI32(struct.wordNumLearn);
			}
			if (struct.isSetWordNumReview()) {
				oprot.writeI32(struct.wordNumReview);
			}
			if (struct.isSetWordNumTooEasy()) {
				oprot.writeI32(struct.wordNumTooEasy);
			}
			if (struct.isSetTestCorrectRate()) {
				oprot.writeI32(struct.testCorrectRate);
			}
			if (struct.isSetTimeTest()) {
				oprot.writeI64(struct.timeTest);
			}
			if (struct.isSetNewKnowCount()) {
				oprot.writeI32(struct.newKnowCount);
			}
			if (struct.isSetNewUnknowCount()) {
				oprot.writeI32(struct.newUnknowCount);
			}
			if (struct.isSetNewTooEasyCount()) {
				oprot.writeI32(struct.newTooEasyCount);
			}
			if (struct.isSetReviewKnowCount()) {
				oprot.writeI32(struct.reviewKnowCount);
			}
			if (struct.isSetReviewUnknowCount()) {
				oprot.writeI32(struct.reviewUnknowCount);
			}
			if (struct.isSetReviewTooEasyCount()) {
				oprot.writeI32(struct.reviewTooEasyCount);
			}
			if (struct.isSetCanReviewSum()) {
				oprot.writeI32(struct.canReviewSum);
			}
			if (struct.isSetDetail()) {
				oprot.writeString(struct.detail);
			}
		}

		/**
		 * Reads the mask first and then consumes values in bit order. A field whose bit is clear
		 * is not touched, so reading into a reused object keeps that field's old value and
		 * presence.
		 */
		@Override
		public void read(TProtocol prot, StatDailyDataTf struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			// The width must match the 16 used by the writer; a different width would misalign
			// every value that follows.
			BitSet incoming = iprot.readBitSet(16);
			if (incoming.get(0)) {
				struct.dateId = iprot.readI32();
				struct.setDateIdIsSet(true);
			}
			if (incoming.get(1)) {
				struct.timeTotal = iprot.readI64();
				struct.setTimeTotalIsSet(true);
			}
			if (incoming.get(2)) {
				struct.timeDetail = iprot.readString();
				struct.setTimeDetailIsSet(true);
			}
			if (incoming.get(3)) {
				struct.wordNumLearn = iprot.readI32();
				struct.setWordNumLearnIsSet(true);
			}
			if (incoming.get(4)) {
				struct.wordNumReview = iprot.readI32();
				struct.setWordNumReviewIsSet(true);
			}
			if (incoming.get(5)) {
				struct.wordNumTooEasy = iprot.readI32();
				struct.setWordNumTooEasyIsSet(true);
			}
			if (incoming.get(6)) {
				struct.testCorrectRate = iprot.readI32();
				struct.setTestCorrectRateIsSet(true);
			}
			if (incoming.get(7)) {
				struct.timeTest = iprot.readI64();
				struct.setTimeTestIsSet(true);
			}
			if (incoming.get(8)) {
				struct.newKnowCount = iprot.readI32();
				struct.setNewKnowCountIsSet(true);
			}
			if (incoming.get(9)) {
				struct.newUnknowCount = iprot.readI32();
				struct.setNewUnknowCountIsSet(true);
			}
			if (incoming.get(10)) {
				struct.newTooEasyCount = iprot.readI32();
				struct.setNewTooEasyCountIsSet(true);
			}
			if (incoming.get(11)) {
				struct.reviewKnowCount = iprot.readI32();
				struct.setReviewKnowCountIsSet(true);
			}
			if (incoming.get(12)) {
				struct.reviewUnknowCount = iprot.readI32();
				struct.setReviewUnknowCountIsSet(true);
			}
			if (incoming.get(13)) {
				struct.reviewTooEasyCount = iprot.readI32();
				struct.setReviewTooEasyCountIsSet(true);
			}
			if (incoming.get(14)) {
				struct.canReviewSum = iprot.readI32();
				struct.setCanReviewSumIsSet(true);
			}
			// Bit 15 is the last position the 16-bit mask can carry, so detail is always the final
			// value read.
			if (incoming.get(15)) {
				struct.detail = iprot.readString();
				struct.setDetailIsSet(true);
			}
		}
	}

}
