/*
 * Holds assigned agreements and offers ordering by type and lookup by type; neither operation
 * changes the stored list.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAssignedAgreements {

    var agreements: List<IGGAgreement>? = null

    /**
     * 按照类型排序, 如果不在排序值内的类型,放在排序尾处
     */
    fun orderInType(agreementsOrderInType: List<Int>): List<IGGAgreement>? {
        agreements?.let {
            // A null list and an empty list both give null.
            if (it.isEmpty()) return null

            val list: MutableList<IGGAgreement> = ArrayList()
            // Works on a copy, so removing matched items leaves agreements intact. Because matches
            // are removed, a type repeated in the order list matches nothing the second time.
            val tmp = it.subList(0, it.size).toMutableList()
            for (type in agreementsOrderInType) {
                val iterator = tmp.iterator()
                while (iterator.hasNext()) {
                    val agreement = iterator.next()
                    if (type == agreement.type) {
                        list.add(agreement)
                        iterator.remove()
                    }
                }
            }

            // Leftovers, whose types are not in the order list, go at the end in original order.
            // For example, order [2] over types [1, 2, 3] gives 2, 1, 3.
            for (agreement in tmp) {
                list.add(agreement)
            }
            return list.toList()
        }
        return null
    }

    /**
     * Returns the first agreement of that type, or null if none matches or there is no list.
     */
    operator fun get(type : Int): IGGAgreement? {
        agreements?.let {
            for (agreement in it) {
                if (agreement.type == type) return agreement
            }
        }
        return null
    }
}
