package ads.manager

/**
 * The ads loaded by unit id: AdmobNativeLoader puts them, BaseLoader drops expired ones and
 * com.lanvarix.AdManager reads them.
 */
class AdDataManager private constructor() {
    private val adInfos = HashMap<String, AdInfo>()

    @Synchronized fun putAdInfo(key: String, info: AdInfo) {
        // Replaces any ad under the same key without destroying it.
        adInfos[key] = info
    }

    @Synchronized fun getAdInfo(key: String): AdInfo? = adInfos[key]

    @Synchronized fun removeAdInfo(key: String): AdInfo? = adInfos.remove(key)

    /**
     * Always 0 or 1, since each key holds one ad.
     */
    @Synchronized fun getAdCount(key: String): Int = if (adInfos.containsKey(key)) 1 else 0

    companion object {
        private val instance = AdDataManager()

        fun getInstance(): AdDataManager = instance
    }
}
