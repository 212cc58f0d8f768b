package app.data

import app.datasource.DataSource
import app.datasource.DataSourceContext

/**
 * Adapts a lambda into a DataSource; every load call runs the lambda again, so nothing is cached
 * between loads.
 */
class FunctionDataHolder<T>(
    val produceNewData: (DataSourceContext) -> T
) : DataSource<T> {
    override fun load(context: DataSourceContext): T {
        return produceNewData(context)
    }
}
