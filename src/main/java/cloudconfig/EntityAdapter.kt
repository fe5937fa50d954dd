package cloudconfig

import cloudconfig.update.QueryParams

/** Shapes the entities a query found into the declared result: a list, or the first entity. */
internal interface EntityAdapter {

    fun <ResultT, ReturnT> adapt(queryParams: QueryParams, entityList: List<ResultT>?): ReturnT

    companion object {
        private val DEFAULT = object : EntityAdapter {
            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> adapt(queryParams: QueryParams, entityList: List<ResultT>?): ReturnT =
                if (queryParams.entityType() == List::class.java) (entityList ?: emptyList<ResultT>()) as ReturnT
                else entityList?.firstOrNull() as ReturnT
        }

        fun getInstance(): EntityAdapter = DEFAULT
    }
}
