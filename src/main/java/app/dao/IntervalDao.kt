package app.dao

import entity.IntervalEntity

/**
 * The running interval of each unit (table Intervals), keyed by the unit's address. Implemented
 * by IntervalDaoImpl.
 */
interface IntervalDao {
    /** Replaces the row with the same address. */
    suspend fun insert(interval: IntervalEntity)

    suspend fun findByAddress(address: String): IntervalEntity?

    suspend fun deleteByAddress(address: String)
}
