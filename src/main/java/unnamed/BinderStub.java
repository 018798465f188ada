package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface
{

    /**
     * Create a new Binder stub for an interface with the provided descriptor
     * @param descriptor interface descriptor for the returned Binder
     */
    public BinderStub(String descriptor)
    {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder   asBinder()
    {
        return this;
    }
    @Override
    public final boolean   onTransact(int sel, Parcel in, Parcel out, int flags) throws RemoteException
    {
        if (sel > 0xFFFFFF)
            return super.onTransact(sel, in, out, flags) ? true : this.dispatchTransact(sel, in, out, flags);
        in.enforceInterface(this.getInterfaceDescriptor());
        return this.dispatchTransact(sel, in, out, flags);
    }
    
    /**
     * Process incoming calls from a remote binder object.
     * @param sel transaction code; codes above 0xFFFFFF are offered to {@link #onTransact(int, Parcel, Parcel, int)} of the superclass first.
     * @param in incoming call data.
     * @param out reply data.
     * @param flags transaction flags.
     * @return {@code true} if the call was handled; otherwise {@code false}.
     */  
    public abstract boolean  dispatchTransact(int sel, Parcel in, Parcel out, int flags);
}
