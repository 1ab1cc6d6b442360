package com.lorletix.deviceconfigclient.shared;

import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to encapsulate methods used to format and sort debug output.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class DebugOutputUtil {
  public static final String TAG = "DebugOutputUtil";

  /**
   * Given a json object, formats the json string with whitespace and then
   * reformats the "parameters" array so that each parameter appears
   * on its own line.
   */
  public static String formatParametersJsonAsOneParamPerLine(
      JSONObject jsonObject) {
    // Returned as is if the object cannot be indented.
    String json = "{}";
    try {
      // Get json using string and apply the indent factor
      json = jsonObject.toString(4);
      // Throws when "parameters" is missing or not an array; the catch then returns the indented
      // json without the per-line reformatting.
      JSONArray parameters = jsonObject.getJSONArray("parameters");

      // If there are no parameters then return default output.
      if (parameters.length() == 0) {
        return json;
      }

      // Locate the contents between the first "[" and the last "]".
      int startSubstringIndex = json.indexOf('[') + 2;
      int endSubstringIndex = json.lastIndexOf(']');

      // Join each parameter onto one line, keeping the line breaks between
      // parameters
      String parameterSubstring =
          json.substring(startSubstringIndex, endSubstringIndex)
              .replaceAll("(?<!\\}|\\},)\\n\\s*", " ");

      String beforeProcessedSubstring =
          json.substring(0, startSubstringIndex);
      String afterProcessedSubstring = json.substring(endSubstringIndex);

      json = ObjectUtils.concat(
          parameterSubstring,
          afterProcessedSubstring,
          ObjectUtils.newStringBuilder(beforeProcessedSubstring));
    } catch (JSONException e) {
      Logger.logError(
          TAG,
          "formatHistoryJsonAsOneParamPerLine: exception while formatting json",
          e);
    }
    return json;
  }

  /**
   * Sort a json array of parameters by the two colon-separated parts
   * of their name
   */
  public static JSONArray sortJsonArrayByParamName(JSONArray paramsJson) {
    return sortJsonArrayByParamNameAndSecondaryProperty(paramsJson, null);
  }

  /**
   * Sort a json array of parameters by the two colon-separated parts
   * of their name, then by consistency
   */
  public static JSONArray sortJsonArrayByParamNameAndConsistency(JSONArray jsonArray) {
    return sortJsonArrayByParamNameAndSecondaryProperty(jsonArray, "consistency");
  }

  /**
   * Sort a json array of parameters by the two colon-separated parts
   * of their name, then by universe
   */
  public static JSONArray sortJsonArrayByParamNameAndUniverse(JSONArray jsonArray) {
    return sortJsonArrayByParamNameAndSecondaryProperty(jsonArray, "universe");
  }

  /**
   * Sort a json array of parameters by the two colon-separated parts
   * of their name, then by secondaryPropertyKey if it is not null
   */
  public static JSONArray sortJsonArrayByParamNameAndSecondaryProperty(
    JSONArray paramsJson,
    String secondaryPropertyKey) {
    JSONArray sortedJsonArray = new JSONArray();
    try {
      List<JSONObject> jsonValues = ObjectUtils.newArrayList();
      for (int i = 0; i < paramsJson.length(); i++) {
        // Throws on an element that is not an object. The catch then returns an empty array,
        // because nothing is put until sorting ends.
        jsonValues.add(paramsJson.getJSONObject(i));
      }

      Collections.sort(jsonValues, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject jsonA, JSONObject jsonB) {
          try {
            String[] paramInfoA;
            String[] paramInfoB;

            // Names are expected as "a:b". A missing name, or one without a colon (index 1 out of
            // range), falls to the catch and compares as equal.
            paramInfoA = jsonA.getString("name").split(":");
            paramInfoB = jsonB.getString("name").split(":");

            int cmp = paramInfoA[0].compareTo(paramInfoB[0]);
            if (cmp != 0) {
              return cmp;
            }

            cmp = paramInfoA[1].compareTo(paramInfoB[1]);
            // The secondary property is compared only when both name parts tie. With a null key,
            // ties keep input order because Collections.sort is stable.
            if (cmp == 0 && secondaryPropertyKey != null) {
              return jsonA
                  .getString(secondaryPropertyKey)
                  .compareTo(jsonB.getString(secondaryPropertyKey));
            }

            return cmp;
          } catch (Exception e) {
            Logger.logError(
                TAG, "sortJsonArray: exception while sorting json", e);
            return 0;
          }
        }
      });

      for (JSONObject json : jsonValues) {
        sortedJsonArray.put(json);
      }
    } catch (JSONException e) {
      Logger.logError(
          TAG, "sortJsonArray: exception while formatting json", e);
    }

    return sortedJsonArray;
  }
}
