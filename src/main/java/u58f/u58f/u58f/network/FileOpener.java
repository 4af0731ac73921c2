package u58f.u58f.u58f.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the package installer: an ACTION_VIEW of the file, shared through the
 * app's FileProvider (authority: the package name + ".flatad.fileprovider").
 */
public class FileOpener
{
    public static void open(Context context, String packageName, String key, File file)
    {
        AdLogger.log("install " + packageName + " (download " + key + ") from " + file);
        // The authority has to match a FileProvider declared with this exact suffix, or
        // getUriForFile throws; the file must also sit under one of that provider's paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".flatad.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity Context start the installer; the read grant lets the
        // installer open the content URI it could not read otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // With no installer the install is only logged; the caller gets no error.
            AdLogger.logError("no installer opens " + file);
        }
    }
}
