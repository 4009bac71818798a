/*
 * Turns a schedule response into either a list of slot sections or a flat list of slots, chosen by
 * the response's "type" field, or into an OZError when the response is not a success. parse reads
 * the payload from a "data" object nested inside the top-level "data" entry. Each branch fills
 * only its own list, so on a fresh instance the other list stays null. Any exception while parsing
 * leaves a new OZError in place of a result.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule extends OZPagination implements Serializable
{
  private static final String TAG = Schedule.class.getSimpleName();

  private String                 type;
  private ArrayList<SlotSection> slotSections;
  private ArrayList<Slot>        slots;
  private OZError                error;

  /**
   * Parses each array element as a Slot; the first element that throws ends the loop, and the
   * slots parsed before it are still returned.
   */
  private ArrayList<Slot> parseIncludedSlots(JSONArray array)
  {
    ArrayList<Slot> slotsTemp = new ArrayList<>();
    Slot slotTemp;

    try
    {
      for (int i = 0; i < array.length(); i++)
      {
        slotTemp = new Slot().parse(array.getJSONObject(i), false);
        slotsTemp.add(slotTemp);
      }
    }
    catch (Exception ex)
    {
    }

    return slotsTemp;
  }

  public OZError getError()
  {
    return error;
  }

  public ArrayList<SlotSection> getSlotSections()
  {
    return slotSections;
  }

  public ArrayList<Slot> getSlots()
  {
    return slots;
  }

  public String getType()
  {
    return type;
  }

  /**
   * Any exception stops parsing, sets an error and returns this with whatever was set so far.
   */
  public Schedule parse(OZResponseData data)
  {

    try
    {
      if (data.isSuccessResponse())
      {
        JSONArray           items;
        JSONObject          jsonDataTemp;
        ArrayList<SlotSection> list = new ArrayList<>();
        SlotSection            ss;


        jsonDataTemp = (JSONObject) data.getJsonData().get("data");
        setType(OZUtil.jsonNullableOptString(jsonDataTemp, "type"));

        if (!jsonDataTemp.isNull("data"))
        {
          items = jsonDataTemp.getJSONArray("data");
          // Only the exact value "schedule" selects sections; any other type gives plain slots,
          // and a missing type throws here and lands in the catch below.
          if (type.equals("schedule"))
          {
            for (int i = 0; i < items.length(); i++)
            {
              ss = new SlotSection().parse(items.getJSONObject(i), false);
              list.add(ss);
            }
            setSlotSections(list);
          }
          else
          {
            setSlots(parseIncludedSlots(items));
          }

        }
      }
      else
      {
        setError(data);
      }

    }
    catch (Exception ex)
    {
      // No status code or error code is set on this OZError, unlike one built by setError.
      error = new OZError();
    }
    return this;
  }

  public void setError(OZResponseData data)
  {
    error = new OZError();
    error.setStatusCode(data.getStatus().getCode());
    //The status body is read as JSON to get the error code
    String errorJsonString = data.getStatus().getBody();
    try
    {
      JSONObject errorJson = new JSONObject(errorJsonString);
      error.setErrorCode(errorJson.optString("code"));
    }
    catch (Exception ex)
    {
    }
  }

  public void setSlotSections(ArrayList<SlotSection> slotSections)
  {
    this.slotSections = slotSections;
  }

  public void setSlots(ArrayList<Slot> slots)
  {
    this.slots = slots;
  }

  public void setType(String type)
  {
    this.type = type;
  }

}
