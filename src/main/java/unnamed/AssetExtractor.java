/*
 * Holds what one asset extraction needs: an executor, a result listener, an asset name, a target
 * directory and a byte array chosen by the running Android SDK level. openAssetStream opens an
 * asset through its file descriptor and reports compressed assets to the listener instead of
 * throwing. submitTask queues a ResultTask built around this object on the executor.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetExtractor {
    
    public boolean extracted = false;

    public final Executor executor;
    public final ResultListener   listener;

    public final String    name;

    public final File directory;
    public final byte[]    expectedHash;

    public byte[]  cachedBytes;
    public AssetEntry[]     listeners;

    public AssetExtractor(AssetManager assetManager, Executor executor, ResultListener listener, String name, File directory)
    {
        this.executor = executor;
        this.listener = listener;
        this.name = name;
        this.directory = directory;

        // 0x1f is SDK 31, so 31 and every newer level share one array. Levels 26, 27 and 28 to 30
        // each get their own array, and any other level leaves expectedHash null, so readers must
        // handle null.
        if (Build.VERSION.SDK_INT >= 0x1f)
        {
            this.expectedHash = SdkVersionBytes.forSdk31;
        }
        else switch(Build.VERSION.SDK_INT)
        {
            case 0x1b:
            {
                this.expectedHash = SdkVersionBytes.forSdk27;
                break;
            }
            case    0x1a:
            {
                this.expectedHash = SdkVersionBytes.forSdk26;
                break;
            }
            case    0x1c:
            case    0x1d:
            case    0x1e:
            {
                this.expectedHash = SdkVersionBytes.forSdk28;
                break;
            }
            default:
            {
                this.expectedHash = null;
            }

        }
    }

    public final FileInputStream openAssetStream(AssetManager assetManager, String spath) throws IOException
    {
        try {
            // openFd only works for assets stored uncompressed in the package; a compressed asset
            // throws FileNotFoundException, which is handled below.
            return assetManager.openFd(spath).createInputStream();
        } catch (FileNotFoundException fnfe)
        {
            String emsg = fnfe.getMessage();
            // Only a message that mentions compression notifies the listener; either way the
            // caller gets null, not an exception.
            if (emsg != null && emsg.contains("compressed")) this.listener.onCompressed();
            return null;
        }
    }
    public final void    submitTask(int type_of, Serializable callable_obj_inst)
    {
        this.executor.execute(new ResultTask(this, type_of, 3, callable_obj_inst));
    }
    
}
