package oblafen.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds ProvisioningDevice objects from a Parcel. The writer must put id, name, type and reference
 * in that order, or the values land in the wrong fields without any error.
 */
final class ProvisioningDeviceCreator implements Parcelable.Creator
{
    public ProvisioningDeviceCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel source)
    {
        return createDevice(source);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return createDeviceArray(size);
    }

    /**
     * Reads a ProvisioningDevice from the parcel, in the order id, name, type, reference.
     * 
     * @param source
     *          Parcel source containing provisioning device data.
     */
    public ProvisioningDevice createDevice(Parcel source) 
    { 
      ProvisioningDevice out = new ProvisioningDevice();
      out.id = source.readString();
      out.name = source.readString();
      out.type = source.readString();
      out.reference = source.readString();
      return out;
    }
    
    public ProvisioningDevice[] createDeviceArray(int size)
    {
      // Every element of the returned array is null.
      return new ProvisioningDevice[size];
    }
}
