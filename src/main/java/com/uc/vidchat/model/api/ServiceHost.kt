/*
 * Keeps a process-wide table of server hosts that a CMS resource named "server_host" fills at
 * runtime. The singleton subscribes on creation; each update is parsed into ServerHostItem records
 * on the computation scheduler, stored by server name, and its main host is copied into
 * DynamicConfig. get reads the stored main host and falls back to DynamicConfig with a caller
 * default.
 */
package com.uc.vidchat.model.api

import android.annotation.SuppressLint
import com.google.gson.annotations.SerializedName
import com.uc.base.annotation.KeepNotProguard
import app.cms.CmsManager
import com.uc.framework.cms.CmsResourceData
import app.config2.DynamicConfig
import io.reactivex.schedulers.Schedulers
import java.util.Collections

@SuppressLint("CheckResult")
class ServiceHost private constructor(private val serverHosts:MutableMap<String,ServerHostItem> = Collections.synchronizedMap(HashMap())) {
    init {
        CmsManager.getInstance().getResourceSubject("server_host")
                .map { @Suppress("UNCHECKED_CAST") (CmsManager.parseResource(ServiceHostData::class.java, it) as CmsResourceData<ServiceHostData>) }
                .observeOn(Schedulers.computation())
                .subscribe { applyHostData(it) }
    }

    @KeepNotProguard
    data class ServiceHostData (@SerializedName("host_list") var hostList: List<ServerHostItem>? = null)

    @KeepNotProguard
    data class ServerHostItem (@SerializedName("server_name") var serverName: String = "",
                                       @SerializedName("main_host") var mainHost:String = "",
                                       @SerializedName("default_uc_params") var defaultUcParams:String = "",
                                       @SerializedName("backup_hosts") var backupHosts:String = ""){
        /**
         * Gson skips transient fields, so this array is only filled by applyHostData.
         */
        @Transient var backupHostArray:Array<String>? = null
    }

    private fun applyHostData(data: CmsResourceData<ServiceHostData>) {
        // A missing host list leaves the existing entries unchanged.
        val serverHostList = data.firstItem.hostList?:return
        for(serverItem in serverHostList){
            // For example "a.host|b.host" becomes [a.host, b.host]; an empty string yields one
            // empty entry.
            serverItem.backupHostArray = serverItem.backupHosts.split("|").toTypedArray()
            // A later item with the same server name replaces the earlier one.
            serverHosts.put(serverItem.serverName,serverItem)
            DynamicConfig.Companion.set(serverItem.serverName,serverItem.mainHost)
        }
    }

    companion object{
        fun get(key:String, defaultHost:String):String{
            // A blank or absent main host falls through to DynamicConfig, which the update also
            // wrote.
            return getInstance().serverHosts[key]?.mainHost?.takeIf {
                it.isNotBlank()
            }?:DynamicConfig.get(key, defaultHost)
        }
        fun getUploadUrl():String{
            return get("upload_url","http://host.example/")
        }
        fun getDefaultHost():String{
            return getUploadUrl()
        }

        @JvmStatic fun applyHostDataTo(host:ServiceHost, data: CmsResourceData<ServiceHostData>){
            host.applyHostData(data)
        }

        @Volatile private var instance:ServiceHost? = null
        fun getInstance():ServiceHost{
            // Double-checked locking with the volatile field ensures only one instance, and so
            // only one CMS subscription, is created.
            if (instance==null) synchronized(this){
                if(instance==null) instance = ServiceHost()
            }
            return instance!!
        }
    }
}
