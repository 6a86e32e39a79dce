/*
 * Turns one compliance JSON string into a tree of mutable config objects for real-name checks,
 * guest limits and minors limits. The root parser hands the same root object to the real-name,
 * minors and guest parsers. The guest and minors parsers pass their own sub-object on to the
 * shared period and duration parsers, then to the flat payment cap or the staged cap parser, whose
 * stages reuse the Cap parser. A missing or JSON-null section gives a null field, while missing
 * leaf values keep the field defaults. Only the root parser catches JSONException; nested parsers
 * called directly let it propagate.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.util.LogUtils
import com.syvitia.util.isNullOrEmpty
import org.json.JSONException
import org.json.JSONObject

/**
 * Compliance configuration
 */
class IGGComplianceConfig {
    companion object {
        /**
         * Log tag passed to LogUtils when parsing fails.
         */
        const val TAG = "IGGComplianceConfig"
        /**
         * Parses the compliance config from a json string.
         * @param json Compliance config json string
         * @return The compliance config object, or null if the json cannot be parsed
         */
        fun parseFromJson(json: String): IGGComplianceConfig? {
            try {
                val jsonObj = JSONObject(json)
                return IGGComplianceConfig().apply {
                    if (!jsonObj.isNullOrEmpty("on")) {
                        // Any nonzero number switches the feature on, so "on": 2 gives true and
                        // "on": 0 gives false; when isNullOrEmpty rejects the key, on stays false.
                        on = jsonObj.getInt("on") != 0
                    }
                    // Each section parser looks up its own key in this same root object, so
                    // "realname", "minors" and "guest" sit side by side at the top level.
                    realNameConfig = RealNameConfig.parseFromJson(jsonObj)
                    minorsComplianceConfig = MinorsComplianceConfig.parseFromJson(jsonObj)
                    guestComplianceConfig = GuestComplianceConfig.parseFromJson(jsonObj)
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
            }
            // Reached only after a caught exception, since the successful path returns inside the
            // try.
            return null
        }
    }

    /**
     * Whether the compliance feature is on
     */
    var on = false

    /**
     * Real name authentication configuration
     */
    var realNameConfig: RealNameConfig? = null

    /**
     * Guest compliance configuration
     */
    var guestComplianceConfig: GuestComplianceConfig? = null

    /**
     * Minors compliance configuration
     */
    var minorsComplianceConfig: MinorsComplianceConfig? = null

    override fun toString(): String {
        return "IGGComplianceConfig(on=$on, realNameConfig=$realNameConfig, guestComplianceConfig=$guestComplianceConfig, minorsComplianceConfig=$minorsComplianceConfig)"
    }

    class RealNameConfig {
        companion object {
            const val MODE_GRACEFULLY = "gracefully"
            const val MODE_FORCE = "force"

            /**
             * Returns null when "realname" is missing or JSON null; a present value that is not an
             * object makes getJSONObject throw.
             */
            fun parseFromJson(jsonObj: JSONObject): RealNameConfig? {
                if (jsonObj.isNull("realname")) {
                    return null
                }

                val realnameJson = jsonObj.getJSONObject("realname")
                return RealNameConfig().apply {
                    if (!realnameJson.isNullOrEmpty("on")) {
                        on = realnameJson.getInt("on") != 0
                    }
                    if (!realnameJson.isNullOrEmpty("mode")) {
                        // Only the exact, case-sensitive string "gracefully" selects the graceful
                        // mode; any other text, such as "Gracefully" or "soft", becomes force, so
                        // mode always holds one of the two constants.
                        mode = if (MODE_GRACEFULLY == realnameJson.getString("mode")) {
                            MODE_GRACEFULLY
                        } else {
                            MODE_FORCE
                        }
                    }
                }
            }
        }

        var on = false
        /**
         * Stays force when isNullOrEmpty rejects the "mode" key.
         */
        var mode = MODE_FORCE
    }

    class GuestComplianceConfig {
        companion object {
            /**
             * Guest limits use one flat PaymentCap, whereas minors use StagedPaymentCap; both read
             * period and duration keys inside their own section object.
             */
            fun parseFromJson(jsonObj: JSONObject): GuestComplianceConfig? {
                if (jsonObj.isNull("guest")) {
                    return null
                }

                val guestComplianceJson = jsonObj.getJSONObject("guest")
                return GuestComplianceConfig().apply {
                    if (!guestComplianceJson.isNullOrEmpty("on")) {
                        on = guestComplianceJson.getInt("on") != 0
                    }
                    // Each sub-parser returns null when its key is absent, so any of these three
                    // fields may be null even when on is true.
                    periodAllowed = PeriodAllowed.parseFromJson(guestComplianceJson)
                    durationAllowed = DurationAllowed.parseFromJson(guestComplianceJson)
                    paymentCap = PaymentCap.parseFromJson(guestComplianceJson)
                }
            }
        }
        /**
         * Whether the function is turned on, 0 means off, 1 means on
         */
        var on = false

        /**
         * Allowed play period
         */
        var periodAllowed: PeriodAllowed? = null

        /**
         * Allowed play duration
         */
        var durationAllowed: DurationAllowed? = null

        /**
         * Purchase restrictions
         */
        var paymentCap: PaymentCap? = null

        override fun toString(): String {
            return "GuestComplianceConfig(on=$on, periodAllowed=$periodAllowed, durationAllowed=$durationAllowed, paymentCap=$paymentCap)"
        }
    }

    class MinorsComplianceConfig {
        companion object {
            fun parseFromJson(jsonObj: JSONObject): MinorsComplianceConfig? {
                if (jsonObj.isNull("minors")) {
                    return null
                }

                val minorsComplianceJson = jsonObj.getJSONObject("minors")
                return MinorsComplianceConfig().apply {
                    if (!minorsComplianceJson.isNullOrEmpty("on")) {
                        on = minorsComplianceJson.getInt("on") != 0
                    }
                    periodAllowed = PeriodAllowed.parseFromJson(minorsComplianceJson)
                    durationAllowed = DurationAllowed.parseFromJson(minorsComplianceJson)
                    // Reads the "stagedPaymentCap" object inside "minors"; null when that key is
                    // absent.
                    stagedPaymentCap = StagedPaymentCap.parseFromJson(minorsComplianceJson)
                }
            }
        }

        /**
         * Whether the function is turned on, 0 means off, 1 means on
         */
        var on = false

        /**
         * Allowed play period
         */
        var periodAllowed: PeriodAllowed? = null

        /**
         * Allowed play duration
         */
        var durationAllowed: DurationAllowed? = null

        /**
         * Graded purchase restrictions
         */
        var stagedPaymentCap: StagedPaymentCap? = null

        override fun toString(): String {
            // The labels timeAllowed and stagedLimit differ from the field names periodAllowed and
            // stagedPaymentCap, which matters when matching log output to fields.
            return "MinorsComplianceConfig(on=$on, timeAllowed=$periodAllowed, durationAllowed=$durationAllowed, stagedLimit=$stagedPaymentCap)"
        }
    }

    class PeriodAllowed {
        companion object {
            /**
             * Returns null when "periodAllowed" is absent, and also when either bound fails
             * isValid after defaults are applied, so one malformed bound drops the text as well.
             */
            fun parseFromJson(jsonObj: JSONObject): PeriodAllowed? {
                if (!jsonObj.isNull("periodAllowed")) {
                    val periodAllowedJson = jsonObj.getJSONObject("periodAllowed")
                    PeriodAllowed().apply {
                        if (!periodAllowedJson.isNull("text")) {
                            text = periodAllowedJson.getString("text")
                        }
                        // When isNullOrEmpty rejects a bound, "from" falls back to "0:00" and "to"
                        // to "24:00", so an empty object yields the whole day.
                        if (!periodAllowedJson.isNullOrEmpty("from")) {
                            from = periodAllowedJson.getString("from")
                        } else {
                            from = "0:00"
                        }
                        if (!periodAllowedJson.isNullOrEmpty("to")) {
                            to = periodAllowedJson.getString("to")
                        } else {
                            to = "24:00"
                        }
                        // Because apply is inline, this return leaves parseFromJson with the
                        // finished object; an invalid object falls through to return null.
                        if (isValid) {
                            return this
                        }
                    }
                }
                return null
            }
        }

        /**
         * Uses isNull rather than isNullOrEmpty, so text can hold an empty string from the JSON.
         */
        var text = ""
        var from = ""
        var to = ""

        /**
         * From and to are checked independently and never compared with each other, so "22:00" to
         * "6:00" passes as given.
         */
        val isValid: Boolean
            get() = isValid(from) && isValid(to)

        /**
         * Needs exactly one colon, an hour from 0 to 24 and a minute from 0 to 60, all inclusive.
         * "8:30", "08:05" and "24:60" pass; "8" and "8:30:00" fail the part count, "25:00" and
         * "-1:00" fail the range, and "a:00" fails through NumberFormatException.
         */
        private fun isValid(timeformat: String): Boolean {
            val plittr = timeformat.split(":")
            if (plittr.size != 2) {
                return false
            }
            try {
                val value = plittr[0].toInt()
                if (value < 0 || value > 24) {
                    return false
                }

                val value1 = plittr[1].toInt()
                if (value1 < 0 || value1 > 60) {
                    return false
                }
            } catch (e: NumberFormatException) {
                return false
            }
            return true
        }

        override fun toString(): String {
            return "TimeAllowed(text='$text', from='$from', to='$to')"
        }
    }

    class DurationAllowed {
        companion object {
            /**
             * 0.0 means no time limit; general and legal_holidays are set back to it whenever
             * their keys are rejected.
             */
            const val UNLIMITED = 0.0
            fun parseFromJson(jsonObj: JSONObject): DurationAllowed? {
                if (!jsonObj.isNull("durationAllowed")) {
                    val durationAllowedJson = jsonObj.getJSONObject("durationAllowed")
                    return DurationAllowed().apply {
                        if (!durationAllowedJson.isNull("text")) {
                            text = durationAllowedJson.getString("text")
                        }
                        if (!durationAllowedJson.isNullOrEmpty("general")) {
                            // getDouble reads the number as given, with no unit conversion.
                            general = durationAllowedJson.getDouble("general")
                        } else {
                            general = UNLIMITED
                        }
                        if (!durationAllowedJson.isNullOrEmpty("legal_holidays")) {
                            legalHolidays = durationAllowedJson.getDouble("legal_holidays")
                        } else {
                            legalHolidays = UNLIMITED
                        }
                        // Rotation keeps its default of 1 when isNullOrEmpty rejects the key.
                        if (!durationAllowedJson.isNullOrEmpty("rotation")) {
                            rotation = durationAllowedJson.getInt("rotation")
                        }
                    }
                }
                // Reached only when "durationAllowed" is absent or JSON null; the parsed path
                // returns earlier.
                return null
            }
        }

        /**
         * Play duration config description
         */
        var text = ""

        /**
         * General play duration. Default 0, unlimited
         */
        var general = UNLIMITED

        /**
         * Play duration on legal holidays. Default 0, unlimited
         */
        var legalHolidays = UNLIMITED

        /**
         * Play duration rotation setting, default 1
         */
        var rotation = 1

        override fun toString(): String {
            return "DurationAllowed(text='$text', general=$general, legalHolidays=$legalHolidays, rotation=$rotation)"
        }
    }

    class StagedPaymentCap {
        companion object {
            fun parseFromJson(jsonObj: JSONObject): StagedPaymentCap? {
                if (jsonObj.isNull("stagedPaymentCap")) {
                    return null
                }

                val stagedPaymentCapJson = jsonObj.getJSONObject("stagedPaymentCap")
                return StagedPaymentCap().apply {
                    // Every key of the form "stage<n>" with n of at least 1 is read. Other key
                    // names are not read.
                    for (key in stagedPaymentCapJson.keys()) {
                        // removePrefix leaves a key without the prefix unchanged, so "foo" fails
                        // toIntOrNull and is skipped, while "3" parses to 3 and then fails the
                        // exact-match test below.
                        val i = key.removePrefix("stage").toIntOrNull() ?: continue
                        // The round-trip test key == "stage$i" rejects other spellings: "stage02"
                        // parses to 2 but "stage2" differs, "stage0" fails i >= 1, and "stage3" is
                        // stored under 3. A JSON-null stage is skipped; a non-object value makes
                        // getJSONObject throw.
                        if (i >= 1 && key == "stage$i" && !stagedPaymentCapJson.isNull(key)) {
                            stages[i] = Stage.parseFromJson(
                                stagedPaymentCapJson.getJSONObject(key)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Keys are stage numbers from the JSON, not positions, so gaps such as 1 and 3 are
         * possible, and the map stays empty when no key qualifies.
         */
        var stages = mutableMapOf<Int, Stage>()

        override fun toString(): String {
            return "StagedLimit(stages=$stages)"
        }

    }

    class Stage {
        companion object {
            /**
             * Always returns a Stage, even for an empty object; only its cap may be null.
             */
            fun parseFromJson(stageObject: JSONObject) = Stage().apply {
                if (!stageObject.isNull("text")) {
                    text = stageObject.getString("text")
                }
                cap = Cap.parseFromJson(stageObject)
            }
        }

        /**
         * Purchase config description
         */
        var text = ""
        var cap: Cap? = null
        override fun toString(): String {
            return "Stage(text='$text', cap=$cap)"
        }
    }

    class Cap {
        companion object {
            /**
             * The parser never assigns this itself; a JSON value of -1 read by getDouble equals
             * it.
             */
            const val DISABLE = -1.0 // Not support
            const val UNLIMITED = 0.0 // No restriction

            /**
             * Returns null when "cap" is absent. Each of single, daily, weekly and monthly keeps
             * UNLIMITED when isNullOrEmpty rejects its key, so {"cap":{"daily":100}} gives daily
             * 100.0 and 0.0 for the others.
             */
            fun parseFromJson(jsonObject: JSONObject): Cap? {
                if (!jsonObject.isNull("cap")) {
                    val purchaseLimit = jsonObject.getJSONObject("cap")
                    return Cap().apply {
                        if (!purchaseLimit.isNullOrEmpty("single")) {
                            single = purchaseLimit.getDouble("single")
                        }
                        if (!purchaseLimit.isNullOrEmpty("daily")) {
                            daily = purchaseLimit.getDouble("daily")
                        }
                        if (!purchaseLimit.isNullOrEmpty("weekly")) {
                            weekly = purchaseLimit.getDouble("weekly")
                        }
                        if (!purchaseLimit.isNullOrEmpty("monthly")) {
                            monthly = purchaseLimit.getDouble("monthly")
                        }
                    }
                }
                return null
            }
        }

        /**
         * Single purchase amount restriction
         */
        var single = UNLIMITED

        /**
         * Daily purchase amount restriction
         */
        var daily = UNLIMITED

        /**
         * Weekly purchase amount restriction
         */
        var weekly = UNLIMITED

        /**
         * Monthly purchase amount restriction
         */
        var monthly = UNLIMITED

        override fun toString(): String {
            return "Purchase(single=$single, daily=$daily, weekly=$weekly, monthly=$monthly)"
        }
    }

    class PaymentCap {
        /**
         * Purchase config description
         */
        var text = ""
        /**
         * Null when the "paymentCap" object has no usable "cap" key.
         */
        var cap: Cap? = null
        override fun toString(): String {
            return "PaymentCap(text='$text', purchase=$cap)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): PaymentCap? {
                // Read only from the guest section object passed in by GuestComplianceConfig.
                if (!jsonObject.isNull("paymentCap")) {
                    val paymentCapJson = jsonObject.getJSONObject("paymentCap")
                    return PaymentCap().apply {
                        if (!paymentCapJson.isNull("text")) {
                            text = paymentCapJson.getString("text")
                        }
                        cap = Cap.parseFromJson(paymentCapJson)
                    }
                }
                return null
            }
        }
    }
}
