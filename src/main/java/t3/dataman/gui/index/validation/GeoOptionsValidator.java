/*
 * Returns the first problem among the geospatial options of an index, checking min, max, their
 * order, bits, 2dsphereIndexVersion and bucketSize in that order; any absent option is skipped.
 * The four message methods return fixed texts, and validate reuses them for its own errors.
 */
package t3.dataman.gui.index.validation;

import java.util.Optional;

import t3.utils.document.Document2;

/**
 * Checks the geospatial index options (min, max, bits, 2dsphereIndexVersion, bucketSize) and gives
 * the messages for values that are not numbers.
 */
public final class GeoOptionsValidator {

	private GeoOptionsValidator() {
	}

	public static String bucketSizeError() {
		return "The bucket size must be a number greater than 0.";
	}

	public static String bitPrecisionError() {
		return "The bit precision must be a whole number from 1 to 32.";
	}

	public static String upperBoundError() {
		return "The upper bound must be a number.";
	}

	public static String lowerBoundError() {
		return "The lower bound must be a number.";
	}

	public static Optional<String> validate(Document2 options) {
		Object min = options.getFieldValue("min");
		if (min != null && !(min instanceof Number)) {
			return Optional.of(lowerBoundError());
		}
		Object max = options.getFieldValue("max");
		if (max != null && !(max instanceof Number)) {
			return Optional.of(upperBoundError());
		}
		// Reached only when both values are Numbers, so the casts hold. Equal bounds fail too, as
		// with min 5 and max 5.
		if (min != null && max != null && ((Number) min).doubleValue() >= ((Number) max).doubleValue()) {
			return Optional.of("The lower bound must be less than the upper bound.");
		}
		Object bits = options.getFieldValue("bits");
		// isWholeNumber runs first so the casts only see numbers; 16.0 passes as 16, while 16.5 or
		// 33 fail.
		if (bits != null && (!IndexOptionsValidator.isWholeNumber(bits)
				|| ((Number) bits).intValue() < 1 || ((Number) bits).intValue() > 32)) {
			return Optional.of(bitPrecisionError());
		}
		Object sphereVersion = options.getFieldValue("2dsphereIndexVersion");
		if (sphereVersion != null && (!IndexOptionsValidator.isWholeNumber(sphereVersion)
				|| ((Number) sphereVersion).intValue() < 1 || ((Number) sphereVersion).intValue() > 3)) {
			return Optional.of("The 2dsphere index version must be 1, 2 or 3.");
		}
		Object bucketSize = options.getFieldValue("bucketSize");
		// Fractions are allowed here, so 0.5 passes while 0 and -1 fail.
		if (bucketSize != null && (!(bucketSize instanceof Number) || ((Number) bucketSize).doubleValue() <= 0)) {
			return Optional.of(bucketSizeError());
		}
		return Optional.empty();
	}
}
