/*
 * Holds a shared location (share id, remote URI, place name, coordinates, accuracy) and moves it
 * between processes and text. Parcels go through writeToParcel and are read back by readFromParcel
 * or LocationShareInfoCreator in the same field order. toString emits a small JSON object that
 * parse can read back.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * This structure gives information about a Location share pull.
 */
public class LocationShareInfo implements Parcelable, Serializable
{
  public LocationShareInfo(){}
  public LocationShareInfo(String shareId ,String uri, String place, double lat, double lng, double accuracy)
  {
    this.shareId = shareId;
    this.remoteUri = uri;
    this.place = place;
    this.lat = lat;
    this.lng = lng;
    this.accuracy = accuracy;
    Log.logMessage("LocationShareInfo: LocationShareInfo: remote: ", remoteUri, " place: ", this.place, " lat: ", this.lat, " lng: ", this.lng);
  }
  
  public String shareId;
  public String remoteUri;
  public String place;
  public double lat;  
  public double lng;
  public double accuracy;
  
  /* parcelable implementation */
  @Override public int describeContents(){ return 0;}
  /**
   * The order remoteUri, place, lat, lng, accuracy, shareId must match readFromParcel and
   * LocationShareInfoCreator.readLocationShareInfo.
   */
  @Override public void writeToParcel(Parcel out, int flags) 
  {
    out.writeString(remoteUri);
    out.writeString(place);
    out.writeDouble(lat);
    out.writeDouble(lng);
    out.writeDouble(accuracy);
    out.writeString(shareId);
  }
  public void readFromParcel(Parcel in) 
  {
    remoteUri = in.readString();
    place = in.readString();
    lat = in.readDouble();
    lng = in.readDouble();
    accuracy = in.readDouble();
    shareId = in.readString();
  }
  
  public static final Parcelable.Creator CREATOR = new LocationShareInfoCreator();
  
  /**
   * Returns null if the JSON is malformed or lat or lon is missing, since those throw and are
   * caught. Without a "coordinate" object it returns an info with default fields. Otherwise
   * accuracy is set to 100.
   */
  public static LocationShareInfo parse(String json)
  {
	  
	  try {
		JSONObject jsonRoot = new JSONObject(json);
		LocationShareInfo info = new LocationShareInfo();
		if(jsonRoot.has("coordinate")){
			JSONObject coordinate = jsonRoot.getJSONObject("coordinate");
		    info.lat = coordinate.getDouble("lat");
		    info.lng = coordinate.getDouble("lon");
		    
		    if(coordinate.has("place")){
		    	info.place = coordinate.getString("place");
		    }

			info.accuracy = 100;
			
			Log.log("LocationShareInfo: parse: LocationShareInfo = " ,coordinate.toString(),
			  			" this.lat =", info.lat, " this.lng=", info.lng);
		}

		return info;

	}catch(Exception e){
		e.printStackTrace();
	}
	return null;
  }

  /**
   * Writes lng under the key "lon", the key parse reads. A null place is written as the quoted
   * text "null", so parse gives back the string "null", not null.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(100);
    sb.append("{\n");
    sb.append("\"coordinate\":{\n");
    sb.append("\"place\": ");
    sb.append(JSONObject.quote(String.valueOf(place)));
    sb.append(",\n");
    sb.append("\"lat\": ");
    sb.append(lat);
    sb.append(",\n\"lon\": ");
    sb.append(lng);
    sb.append("\n");
    sb.append("}\n}");
	Log.log("LocationShareInfo: toString: LocationShareInfo = " ,sb.toString()," this.lat =", lat, " this.lng=", lng);

    return sb.toString();
  }
}
