package o.com.soldavo.android.service.platform
