/*
 * Holds a rectangle as four doubles (x, y, width, height) and lets Apache Thrift read and write
 * it. Each field has its own bit in one shared byte that records whether it has been assigned. The
 * setters, the four-value constructor and both read paths set these bits, while compareTo and the
 * standard read check them. read and write look up a scheme in a static map by the protocol's
 * scheme class. The standard scheme writes tagged fields ending in a stop marker; the tuple scheme
 * writes four bare doubles in a fixed order. Java serialization goes through the same read and
 * write using the compact protocol.
 */
package com.galmevik.ws.wrapper;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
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

public class ThRect implements TBase<ThRect, ThRect._Fields>,
		java.io.Serializable, Cloneable, Comparable<ThRect> {
	/**
	 * The standard scheme passes this struct name to writeStructBegin.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("ThRect");

	/**
	 * Each descriptor pairs a field name with its wire type and id 1 to 4. These ids must match
	 * the ids in _Fields and the case labels in the standard read, or fields will be skipped on
	 * the way back in.
	 */
	private static final TField F_X_FIELD_DESC = new TField("fX", TType.DOUBLE,
			(short) 1);
	private static final TField F_Y_FIELD_DESC = new TField("fY", TType.DOUBLE,
			(short) 2);
	private static final TField F_WIDTH_FIELD_DESC = new TField("fWidth",
			TType.DOUBLE, (short) 3);
	private static final TField F_HEIGHT_FIELD_DESC = new TField("fHeight",
			TType.DOUBLE, (short) 4);

	/**
	 * The static block below fills this map with exactly two entries, one per scheme class, before
	 * any instance can be read or written.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

	/**
	 * Assigning these public fields directly leaves the matching isset bit unchanged. So isSetFX
	 * and compareTo can still treat a field as unassigned even though write sends its value.
	 */
	public double fX;
	public double fY;
	public double fWidth;
	public double fHeight;


	/**
	 * Maps each field between its Thrift id, its wire name and an enum constant, for code that
	 * handles fields generically.
	 */
	public enum _Fields implements TFieldIdEnum {
		F_X((short) 1, "fX"), F_Y((short) 2, "fY"), F_WIDTH((short) 3, "fWidth"), F_HEIGHT(
				(short) 4, "fHeight");

		/**
		 * Filled once when the class loads, keyed by the exact wire names such as "fX". Lookups
		 * are therefore case-sensitive.
		 */
		private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

		static {
			for (_Fields field : EnumSet.allOf(_Fields.class)) {
				byName.put(field.getFieldName(), field);
			}
		}

		/**
		 * Returns null for any id outside 1 to 4, for example 5. fieldForId passes that null on to
		 * its caller.
		 */
		public static _Fields findByThriftId(int fieldId) {
			switch (fieldId) {
			case 1: // F_X
				return F_X;
			case 2: // F_Y
				return F_Y;
			case 3: // F_WIDTH
				return F_WIDTH;
			case 4: // F_HEIGHT
				return F_HEIGHT;
			default:
				return null;
			}
		}

		/**
		 * Same lookup, but an unknown id raises IllegalArgumentException instead of returning
		 * null.
		 */
		public static _Fields findByThriftIdOrThrow(int fieldId) {
			_Fields fields = findByThriftId(fieldId);
			if (fields == null)
				throw new IllegalArgumentException("Field " + fieldId
						+ " doesn't exist!");
			return fields;
		}

		/**
		 * Returns null when the name is not one of the four wire names.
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

	// isset id assignments
	private static final int __FX_ISSET_ID = 0;
	/**
	 * These are bit positions inside __isset_bitfield, so only the low four bits of the byte are
	 * used. For example, after setFY and setFHeight alone the byte is binary 1010, which is 10.
	 */
	private static final int __FY_ISSET_ID = 1;
	private static final int __FWIDTH_ISSET_ID = 2;
	private static final int __FHEIGHT_ISSET_ID = 3;
	/**
	 * Zero means no field has been assigned; the no-argument constructor leaves it that way.
	 */
	private byte __isset_bitfield = 0;
	/**
	 * Describes all four fields as REQUIRED doubles, keyed by _Fields in enum order.
	 */
	public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;

	static {
		// Registers one factory per scheme class, so read and write can choose an encoding from
		// iprot.getScheme().
		schemes.put(StandardScheme.class, new ThRectStandardSchemeFactory());
		schemes.put(TupleScheme.class, new ThRectTupleSchemeFactory());
		Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(
				_Fields.class);
		tmpMap.put(_Fields.F_X, new org.apache.thrift.meta_data.FieldMetaData(
				"fX", org.apache.thrift.TFieldRequirementType.REQUIRED,
				new org.apache.thrift.meta_data.FieldValueMetaData(
						TType.DOUBLE)));
		tmpMap.put(_Fields.F_Y, new org.apache.thrift.meta_data.FieldMetaData(
				"fY", org.apache.thrift.TFieldRequirementType.REQUIRED,
				new org.apache.thrift.meta_data.FieldValueMetaData(
						TType.DOUBLE)));
		tmpMap.put(_Fields.F_WIDTH,
				new org.apache.thrift.meta_data.FieldMetaData("fWidth",
						org.apache.thrift.TFieldRequirementType.REQUIRED,
						new org.apache.thrift.meta_data.FieldValueMetaData(
								TType.DOUBLE)));
		tmpMap.put(_Fields.F_HEIGHT,
				new org.apache.thrift.meta_data.FieldMetaData("fHeight",
						org.apache.thrift.TFieldRequirementType.REQUIRED,
						new org.apache.thrift.meta_data.FieldValueMetaData(
								TType.DOUBLE)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		// Registers the metadata under ThRect.class, where Thrift's metadata lookups by class can
		// find it.
		org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(
				ThRect.class, metaDataMap);
	}

	/**
	 * All four values start at 0.0 and all bits are clear. The standard write still sends these
	 * zeros, but isSet reports false for every field.
	 */
	public ThRect() {
	}

	/**
	 * Sets every isset bit, so the new object counts as fully assigned for compareTo and for the
	 * required checks on the standard read.
	 */
	public ThRect(double fX, double fY, double fWidth, double fHeight) {
		this();
		this.fX = fX;
		setFXIsSet(true);
		this.fY = fY;
		setFYIsSet(true);
		this.fWidth = fWidth;
		setFWidthIsSet(true);
		this.fHeight = fHeight;
		setFHeightIsSet(true);
	}


	/**
	 * Copies the bitfield along with the values, so the copy keeps the same assigned and
	 * unassigned state. The fields are primitives, so the copy shares nothing with the source.
	 */
	public ThRect(ThRect other) {
		__isset_bitfield = other.__isset_bitfield;
		this.fX = other.fX;
		this.fY = other.fY;
		this.fWidth = other.fWidth;
		this.fHeight = other.fHeight;
	}

	/**
	 * Delegates to the copy constructor.
	 */
	public ThRect deepCopy() {
		return new ThRect(this);
	}

	/**
	 * Resets each value to 0.0 and clears its bit, returning the object to the state the
	 * no-argument constructor gives.
	 */
	@Override
	public void clear() {
		setFXIsSet(false);
		this.fX = 0.0;
		setFYIsSet(false);
		this.fY = 0.0;
		setFWidthIsSet(false);
		this.fWidth = 0.0;
		setFHeightIsSet(false);
		this.fHeight = 0.0;
	}

	public double getFX() {
		return this.fX;
	}

	/**
	 * Stores the value, marks it assigned and returns this so calls can chain, as in new
	 * ThRect().setFX(1).setFY(2).
	 */
	public ThRect setFX(double fX) {
		this.fX = fX;
		setFXIsSet(true);
		return this;
	}

	/**
	 * Clears only the bit. The stored double stays as it was and write still sends it.
	 */
	public void unsetFX() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
				__FX_ISSET_ID);
	}

	/** Returns true if field fX is set (has been assigned a value) and false otherwise */
	public boolean isSetFX() {
		return EncodingUtils.testBit(__isset_bitfield, __FX_ISSET_ID);
	}

	/**
	 * Passing true or false sets or clears bit 0 without touching the other three bits.
	 */
	public void setFXIsSet(boolean value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
				__FX_ISSET_ID, value);
	}

	public double getFY() {
		return this.fY;
	}

	public ThRect setFY(double fY) {
		this.fY = fY;
		setFYIsSet(true);
		return this;
	}

	public void unsetFY() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
				__FY_ISSET_ID);
	}

	/** Returns true if field fY is set (has been assigned a value) and false otherwise */
	public boolean isSetFY() {
		return EncodingUtils.testBit(__isset_bitfield, __FY_ISSET_ID);
	}

	public void setFYIsSet(boolean value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
				__FY_ISSET_ID, value);
	}

	public double getFWidth() {
		return this.fWidth;
	}

	public ThRect setFWidth(double fWidth) {
		this.fWidth = fWidth;
		setFWidthIsSet(true);
		return this;
	}

	public void unsetFWidth() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
				__FWIDTH_ISSET_ID);
	}

	/** Returns true if field fWidth is set (has been assigned a value) and false otherwise */
	public boolean isSetFWidth() {
		return EncodingUtils.testBit(__isset_bitfield, __FWIDTH_ISSET_ID);
	}

	public void setFWidthIsSet(boolean value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
				__FWIDTH_ISSET_ID, value);
	}

	public double getFHeight() {
		return this.fHeight;
	}

	public ThRect setFHeight(double fHeight) {
		this.fHeight = fHeight;
		setFHeightIsSet(true);
		return this;
	}

	public void unsetFHeight() {
		__isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
				__FHEIGHT_ISSET_ID);
	}

	/** Returns true if field fHeight is set (has been assigned a value) and false otherwise */
	public boolean isSetFHeight() {
		return EncodingUtils.testBit(__isset_bitfield, __FHEIGHT_ISSET_ID);
	}

	public void setFHeightIsSet(boolean value) {
		__isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
				__FHEIGHT_ISSET_ID, value);
	}

	/**
	 * A null value unsets the field. Any other value is cast to Double, so passing an Integer
	 * fails with ClassCastException rather than being converted.
	 */
	public void setFieldValue(_Fields field, Object value) {
		switch (field) {
		case F_X:
			if (value == null) {
				unsetFX();
			} else {
				setFX((Double) value);
			}
			break;

		case F_Y:
			if (value == null) {
				unsetFY();
			} else {
				setFY((Double) value);
			}
			break;

		case F_WIDTH:
			if (value == null) {
				unsetFWidth();
			} else {
				setFWidth((Double) value);
			}
			break;

		case F_HEIGHT:
			if (value == null) {
				unsetFHeight();
			} else {
				setFHeight((Double) value);
			}
			break;

		}
	}

	/**
	 * Boxes the current value whether or not the field is set, so an unset field comes back as its
	 * stored double, 0.0 after construction.
	 */
	public Object getFieldValue(_Fields field) {
		switch (field) {
		case F_X:
			return Double.valueOf(getFX());

		case F_Y:
			return Double.valueOf(getFY());

		case F_WIDTH:
			return Double.valueOf(getFWidth());

		case F_HEIGHT:
			return Double.valueOf(getFHeight());

		}
		throw new IllegalStateException();
	}

	/** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
	public boolean isSet(_Fields field) {
		// Rejects null up front; otherwise the switch on a null enum would fail with a
		// NullPointerException.
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
		case F_X:
			return isSetFX();
		case F_Y:
			return isSetFY();
		case F_WIDTH:
			return isSetFWidth();
		case F_HEIGHT:
			return isSetFHeight();
		}
		throw new IllegalStateException();
	}

	/**
	 * Any non-ThRect object, including null, is unequal; ThRect arguments go to the typed
	 * overload.
	 */
	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof ThRect)
			return this.equals((ThRect) that);
		return false;
	}

	/**
	 * The presence flags here are all constant true, so equality comes down to comparing the four
	 * doubles with !=. The isset bits play no part.
	 */
	public boolean equals(ThRect that) {
		if (that == null)
			return false;

		boolean this_present_fX = true;
		boolean that_present_fX = true;
		if (this_present_fX || that_present_fX) {
			if (!(this_present_fX && that_present_fX))
				return false;
			if (this.fX != that.fX)
				return false;
		}

		boolean this_present_fY = true;
		boolean that_present_fY = true;
		if (this_present_fY || that_present_fY) {
			if (!(this_present_fY && that_present_fY))
				return false;
			if (this.fY != that.fY)
				return false;
		}

		boolean this_present_fWidth = true;
		boolean that_present_fWidth = true;
		if (this_present_fWidth || that_present_fWidth) {
			if (!(this_present_fWidth && that_present_fWidth))
				return false;
			if (this.fWidth != that.fWidth)
				return false;
		}

		boolean this_present_fHeight = true;
		boolean that_present_fHeight = true;
		if (this_present_fHeight || that_present_fHeight) {
			if (!(this_present_fHeight && that_present_fHeight))
				return false;
			if (this.fHeight != that.fHeight)
				return false;
		}

		return true;
	}

	/**
	 * Appends a true flag and then the value for each of the four fields in order. The isset bits
	 * are not included, matching equals.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		boolean present_fX = true;
		builder.append(present_fX);
		if (present_fX)
			builder.append(fX);

		boolean present_fY = true;
		builder.append(present_fY);
		if (present_fY)
			builder.append(fY);

		boolean present_fWidth = true;
		builder.append(present_fWidth);
		if (present_fWidth)
			builder.append(fWidth);

		boolean present_fHeight = true;
		builder.append(present_fHeight);
		if (present_fHeight)
			builder.append(fHeight);

		return builder.toHashCode();
	}

	/**
	 * Orders first by class name, then field by field. For each field, unset sorts before set,
	 * because false is less than true. Only when both are set are the values compared. For
	 * example, if a has fX set and b does not, Boolean(true).compareTo(false) is 1, so a sorts
	 * after b.
	 */
	public int compareTo(ThRect other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetFX()).compareTo(other.isSetFX());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFX()) {
			lastComparison = TBaseHelper.compareTo(this.fX, other.fX);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetFY()).compareTo(other.isSetFY());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFY()) {
			lastComparison = TBaseHelper.compareTo(this.fY, other.fY);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetFWidth()).compareTo(
				other.isSetFWidth());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFWidth()) {
			lastComparison = TBaseHelper.compareTo(this.fWidth, other.fWidth);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetFHeight()).compareTo(
				other.isSetFHeight());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetFHeight()) {
			lastComparison = TBaseHelper.compareTo(this.fHeight, other.fHeight);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	/**
	 * Returns null for ids outside 1 to 4, through findByThriftId.
	 */
	public _Fields fieldForId(int fieldId) {
		return _Fields.findByThriftId(fieldId);
	}

	/**
	 * The protocol names its scheme class, and the matching factory supplies a fresh scheme that
	 * fills this object.
	 */
	public void read(TProtocol iprot) throws TException {
		schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	/**
	 * Uses the same lookup as read, so data written with one scheme must be read back with the
	 * same scheme.
	 */
	public void write(TProtocol oprot) throws TException {
		schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Prints all four values whether or not they are set, for example ThRect(fX:1.0, fY:2.0,
	 * fWidth:3.0, fHeight:4.0).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ThRect(");
		boolean first = true;

		sb.append("fX:");
		sb.append(this.fX);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("fY:");
		sb.append(this.fY);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("fWidth:");
		sb.append(this.fWidth);
		first = false;
		if (!first)
			sb.append(", ");
		sb.append("fHeight:");
		sb.append(this.fHeight);
		first = false;
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Performs no checks. Both schemes call it, so anything added here runs before every standard
	 * write and after every standard read.
	 */
	public void validate() throws TException {
	}


	/**
	 * Replaces default Java serialization with Thrift compact-protocol bytes written to the object
	 * stream. A TException is wrapped in an IOException.
	 */
	private void writeObject(java.io.ObjectOutputStream out)
			throws java.io.IOException {
		try {
			write(new TCompactProtocol(new TIOStreamTransport(out)));
		} catch (TException te) {
			throw new java.io.IOException(te);
		}
	}

	private void readObject(java.io.ObjectInputStream in)
			throws java.io.IOException, ClassNotFoundException {
		try {
			// it doesn't seem like you should have to do this, but java
			// serialization is wacky, and doesn't call the default constructor.
			__isset_bitfield = 0;
			// Reads the compact-protocol bytes that writeObject produced. The bitfield is reset
			// just before this because deserialization skips the constructor.
			read(new TCompactProtocol(new TIOStreamTransport(in)));
		} catch (TException te) {
			throw new java.io.IOException(te);
		}
	}

	/**
	 * Each getScheme call returns a new standard scheme object.
	 */
	private static class ThRectStandardSchemeFactory implements SchemeFactory {
		public ThRectStandardScheme getScheme() {
			return new ThRectStandardScheme();
		}
	}

	private static class ThRectStandardScheme extends
			StandardScheme<ThRect> {

		/**
		 * Reads fields until the STOP marker. A known id with the wrong wire type, or an unknown
		 * id, is skipped, so extra fields from a sender are ignored. If an id repeats, the later
		 * value overwrites the earlier one.
		 */
		public void read(TProtocol iprot, ThRect struct) throws TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
				case 1: // F_X
					if (schemeField.type == TType.DOUBLE) {
						struct.fX = iprot.readDouble();
						struct.setFXIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 2: // F_Y
					if (schemeField.type == TType.DOUBLE) {
						struct.fY = iprot.readDouble();
						struct.setFYIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 3: // F_WIDTH
					if (schemeField.type == TType.DOUBLE) {
						struct.fWidth = iprot.readDouble();
						struct.setFWidthIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				case 4: // F_HEIGHT
					if (schemeField.type == TType.DOUBLE) {
						struct.fHeight = iprot.readDouble();
						struct.setFHeightIsSet(true);
					} else {
						TProtocolUtil.skip(iprot, schemeField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				// Each field, whether read or skipped, must be closed before the next
				// readFieldBegin.
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();

			// check for required fields of primitive type, which can't be
			// checked in the validate method
			if (!struct.isSetFX()) {
				// The checks run after readStructEnd, so a missing field is reported only once the
				// whole struct has been consumed.
				throw new TProtocolException(
						"Required field 'fX' was not found in serialized data! Struct: "
								+ toString());
			}
			if (!struct.isSetFY()) {
				throw new TProtocolException(
						"Required field 'fY' was not found in serialized data! Struct: "
								+ toString());
			}
			if (!struct.isSetFWidth()) {
				throw new TProtocolException(
						"Required field 'fWidth' was not found in serialized data! Struct: "
								+ toString());
			}
			if (!struct.isSetFHeight()) {
				throw new TProtocolException(
						"Required field 'fHeight' was not found in serialized data! Struct: "
								+ toString());
			}
			// Runs after the required-field checks have passed.
			struct.validate();
		}

		/**
		 * Writes all four fields with ids 1 to 4 whatever their isset bits, then a STOP marker.
		 * Every written struct therefore passes the required checks of the standard read.
		 */
		public void write(TProtocol oprot, ThRect struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			oprot.writeFieldBegin(F_X_FIELD_DESC);
			oprot.writeDouble(struct.fX);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(F_Y_FIELD_DESC);
			oprot.writeDouble(struct.fY);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(F_WIDTH_FIELD_DESC);
			oprot.writeDouble(struct.fWidth);
			oprot.writeFieldEnd();
			oprot.writeFieldBegin(F_HEIGHT_FIELD_DESC);
			oprot.writeDouble(struct.fHeight);
			oprot.writeFieldEnd();
			// The stop marker is what ends the read loop on the other side.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Each getScheme call returns a new tuple scheme object.
	 */
	private static class ThRectTupleSchemeFactory implements
			SchemeFactory {
		public ThRectTupleScheme getScheme() {
			return new ThRectTupleScheme();
		}
	}

	/**
	 * Sends no field ids, types or stop marker, only four doubles. The reader therefore depends
	 * entirely on reading them in the same order they were written.
	 */
	private static class ThRectTupleScheme extends
			TupleScheme<ThRect> {

		@Override
		public void write(TProtocol prot, ThRect struct) throws TException {
			// The cast means this scheme works only with a TTupleProtocol; any other protocol
			// fails with ClassCastException.
			TTupleProtocol oprot = (TTupleProtocol) prot;
			oprot.writeDouble(struct.fX);
			oprot.writeDouble(struct.fY);
			oprot.writeDouble(struct.fWidth);
			oprot.writeDouble(struct.fHeight);
		}

		@Override
		public void read(TProtocol prot, ThRect struct) throws TException {
			// Reads x, y, width, height in the order write sent them and marks each one set. No
			// required-field check is needed, because every field is always read.
			TTupleProtocol iprot = (TTupleProtocol) prot;
			struct.fX = iprot.readDouble();
			struct.setFXIsSet(true);
			struct.fY = iprot.readDouble();
			struct.setFYIsSet(true);
			struct.fWidth = iprot.readDouble();
			struct.setFWidthIsSet(true);
			struct.fHeight = iprot.readDouble();
			struct.setFHeightIsSet(true);
		}
	}

}
