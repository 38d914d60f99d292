/*
 * Lazily builds one shared BaseRepository, guarded by double-checked locking in the companion
 * object.
 */
package com.zalratec.vmnovel.data.network

import com.zalratec.vmnovel.mvvmhabit.base.BaseModel

class BaseRepository : BaseModel() {
    companion object {
        // Kept on the class, so every caller shares the one repository.
        @Volatile
        private var instance: BaseRepository? = null
        fun getInstance():BaseRepository{
            if (instance == null){
                synchronized(BaseRepository::class.java){
                    // Checked again under the lock so that threads racing past the first check
                    // create only one instance.
                    if (instance == null){
                        instance = BaseRepository()
                    }
                }
            }
            // This !! cannot throw, because instance was assigned above and is never reset.
            return instance!!
        }
    }
}
