package app.dao

/**
 * Marks the holder of the type converters the database needs (EmptyConverters: none).
 */
interface ConverterProvider
