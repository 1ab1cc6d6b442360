package com.lorletix.deviceconfigclient;

import app.broadcast.actions.BackgroundExecutor;
import common.HeaderInfo;
import app.broadcast.actions.Logger;
import app.broadcast.actions.ObjectUtils;
import common.ParamEntry;
import common.ParsedContent;
import app.broadcast.actions.StringConcat;

import android.content.Context;
import android.util.Pair;

import com.facebook.common.stringformat.StringFormatUtil;
import com.lorletix.deviceconfigclient.ota.IDeviceConfigOtaHelper;
import com.lorletix.deviceconfigclient.shared.logging.DeviceConfigTelemetryLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamsMapLoader {
    public static final String TAG = "ParamsMapLoader";
    public static final String UNKNOWN_PARAMS_MAP_VERSION = "##UNKNOWN_VERSION##";
    public static final String PARAMS_DEFAULT_FILENAME = "params_default.txt";

    public static String getParamsMapVersion(String paramsMapString) {
        String version = "";
        if (paramsMapString != null && paramsMapString.startsWith("v2,")) {
            int i = 0;
            while (true) {
                if (i >= paramsMapString.length()) {
                    break;
                } else if (paramsMapString.charAt(i) == '\r' || paramsMapString.charAt(i) == '\n') {
                    if (i > 0) {
                        String[] firstLine = paramsMapString.substring(0, i).split(",");
                        if (firstLine.length >= 2) {
                            version = firstLine[1];
                        }
                    }
                    break;
                } else {
                    i++;
                }
            }
        }
        return version;
    }

    public static Map<String, Set<String>> buildParamNamesByConfigLookup(Map<String, ParamEntry> paramEntryByKey) {
        Map<String, Set<String>> paramNamesByConfig = ObjectUtils.newHashMap();
        Iterator<Map.Entry<String, ParamEntry>> it = ObjectUtils.entryIterator(paramEntryByKey);
        while (it.hasNext()) {
            Map.Entry<String, ParamEntry> entry = ObjectUtils.nextEntry(it);
            String fullKey = entry.getKey();
            String configName = entry.getValue().name;
            Set<String> entriesInConfig = paramNamesByConfig.get(configName);
            if (entriesInConfig == null) {
                entriesInConfig = new HashSet<>();
                paramNamesByConfig.put(configName, entriesInConfig);
            }
            entriesInConfig.add(fullKey);
        }
        return paramNamesByConfig;
    }

    public static void fillAddedParamsDefaults(Context context, Map<String, ParamEntry> paramEntryByKey, Map<String, Object> addedParamsDefaults, Map<String, String> paramsDefaults, Set<String> disabledConfigs) {
        Iterator<Map.Entry<String, String>> it = ObjectUtils.entryIterator(paramsDefaults);
        while (it.hasNext()) {
            Map.Entry<String, String> entry = ObjectUtils.nextEntry(it);
            String fullKey = entry.getKey();
            String strValue = entry.getValue();
            parseAndFillParamDefault(context, paramEntryByKey, fullKey, strValue, addedParamsDefaults, disabledConfigs);
        }
    }

    public static void fillParamsDefaults(Context context, Map<String, ParamEntry> paramEntryByKey, Map<String, Object> baseParamsDefaults, Set<String> disabledConfigs) {
        try {
            Map<String, String> paramsDefaults = readAndParseParamsDefaultFile(context);
            Iterator<Map.Entry<String, String>> it = ObjectUtils.entryIterator(paramsDefaults);
            while (it.hasNext()) {
                Map.Entry<String, String> entry = ObjectUtils.nextEntry(it);
                String fullKey = entry.getKey();
                String strValue = entry.getValue();
                parseAndFillParamDefault(context, paramEntryByKey, fullKey, strValue, baseParamsDefaults, disabledConfigs);
            }
        } catch (IOException e) {
            DeviceConfigTelemetryLogger.logMissingDefaultFile(context, ObjectUtils.concat("IOException while reading default params file: params_default.txt. ", e.getMessage(), ObjectUtils.newStringBuilder()), e);
        }
    }

    public static ParsedContent getFailedParsedContent() {
        ParsedContent failedContent = new ParsedContent();
        failedContent.version = UNKNOWN_PARAMS_MAP_VERSION;
        return failedContent;
    }

    public static String getParamsMapContent(BackgroundExecutor backgroundExecutor) {
        String paramsMapContent = backgroundExecutor.getParamsMapContent("deviceconfig/", true);
        if (paramsMapContent == null) {
            return backgroundExecutor.getParamsMapContent("", false);
        }
        return paramsMapContent;
    }

    public static boolean isAddedParamsMapV2Empty(String addedParamsMapString) {
        if (addedParamsMapString.isEmpty()) {
            return true;
        }
        byte[] paramsMapContentData = addedParamsMapString.getBytes();
        HeaderInfo headerInfo;
        try (InputStream stream = new ByteArrayInputStream(paramsMapContentData);
             ReadableByteChannel channel = Channels.newChannel(stream)) {
            headerInfo = new HeaderInfo();
            try {
                ByteBuffer versionBuffer = ByteBuffer.allocate(2);
                if (channel.read(versionBuffer) != 2) {
                    Logger.logError("getHeaderInfoFromParamsMapFile: failed to get first two chars");
                } else {
                    versionBuffer.flip();
                    CharBuffer versionChars = Charset.forName("US-ASCII").decode(versionBuffer);
                    if (versionChars == null) {
                        Logger.logError("getHeaderInfoFromParamsMapFile: failed to get first two byte");
                    } else {
                        String fileVersion = versionChars.toString();
                        String errorFormat = null;
                        Object[] errorArgs = null;
                        if (fileVersion == null) {
                            Logger.logError("getHeaderInfoFromParamsMapFile: failed to get first two chars");
                        } else if (fileVersion.equals("v2")) {
                            headerInfo.version = 2;
                            ByteBuffer firstLinesBuffer = ByteBuffer.allocate(128);
                            if (channel.read(firstLinesBuffer) < 0) {
                                Logger.logError("getHeaderInfoFromParamsMapFile: failed to get first line");
                            } else {
                                firstLinesBuffer.flip();
                                String[] lines = Charset.forName("US-ASCII").decode(firstLinesBuffer).toString().split("\\r?\\n");
                                int lineCount = lines.length;
                                if (lineCount != 0) {
                                    String[] headerFields = lines[0].split(",");
                                    if (headerFields.length >= 3) {
                                        // Only checks that the third header field is numeric
                                        Integer.parseInt(headerFields[2]);
                                    }
                                    if (lineCount >= 2 && lines[1].length() >= 2) {
                                        String secondLine = lines[1];
                                        String firstField = secondLine.split(",")[0];
                                        if (firstField.length() < 2) {
                                            errorFormat = "getHeaderInfoFromParamsMapFile: Second line had unexpected format: %s";
                                            errorArgs = new Object[]{secondLine};
                                        } else if (firstField.charAt(0) == '*') {
                                            if (Character.isLetter(firstField.charAt(1))) {
                                                headerInfo.hasStarredConfig = true;
                                            }
                                        } else {
                                            errorFormat = "getHeaderInfoFromParamsMapFile: Second line didn't start with a config: %s";
                                            errorArgs = new Object[]{lines[1]};
                                        }
                                    } else {
                                        errorFormat = "getHeaderInfoFromParamsMapFile: Failed when reading second line - %s";
                                        errorArgs = new Object[]{lineCount < 2 ? "Only one line read" : StringConcat.of("Line too short - ", lines[1].length())};
                                    }
                                }
                            }
                        } else if (!fileVersion.equals("v4")) {
                            Logger.logError("getSchemaHashFromMclistFile: failed to get header version");
                        } else {
                            headerInfo.version = 4;
                            ByteBuffer headerBuffer = ByteBuffer.allocate(28);
                            headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            if (channel.read(headerBuffer) != 28) {
                                Logger.logError("getSchemaHashFromMclistFile: failed to get header required info");
                            } else {
                                headerBuffer.flip();
                                short headerSize = headerBuffer.getShort();
                                if (headerBuffer.getShort() != 32767) {
                                    Logger.logError("getSchemaHashFromMclistFile: magic mismatch");
                                } else {
                                    // The remaining header fields are read but not used
                                    headerBuffer.getShort();
                                    headerBuffer.getShort();
                                    headerBuffer.getShort();
                                    headerBuffer.getShort();
                                    headerBuffer.getShort();
                                    headerBuffer.getShort();
                                    headerBuffer.position(24);
                                    headerBuffer.getShort();
                                    headerBuffer.position(26);
                                    short hashSize = headerBuffer.getShort();
                                    ByteBuffer hashBuffer = ByteBuffer.allocate(hashSize);
                                    int expectedHeaderSize = hashSize + 30;
                                    if (headerSize == expectedHeaderSize) {
                                        if (channel.read(hashBuffer) != hashSize) {
                                            Logger.logError("getSchemaHashFromMclistFile: failed to read hash");
                                        } else {
                                            hashBuffer.flip();
                                            Charset.forName("US-ASCII").decode(hashBuffer).toString();
                                        }
                                    } else {
                                        errorFormat = "getSchemaHashFromMclistFile: header size doesn't match, in file: %d, read: %d";
                                        errorArgs = new Object[2];
                                        ObjectUtils.putIntPair(headerSize, errorArgs, 0, expectedHeaderSize, 1);
                                    }
                                }
                            }
                        }
                        if (errorFormat != null && ObjectUtils.isLoggingEnabled()) {
                            Logger.logError(StringFormatUtil.formatStrLocaleSafe(errorFormat, errorArgs));
                        }
                    }
                }
            } catch (IOException e) {
                if (ObjectUtils.isLoggingEnabled()) {
                    Logger.logger.logException("FileParsingUtils", "getHeaderInfoFromParamsMapFile: IOException", e);
                }
            } catch (NumberFormatException e) {
                if (ObjectUtils.isLoggingEnabled()) {
                    Logger.logger.logException("FileParsingUtils", "getHeaderInfoFromParamsMapFile: NumberFormatException while getting content from v2", e);
                }
            }
        } catch (IOException e) {
            if (ObjectUtils.isLoggingEnabled()) {
                Logger.logger.logException("FileParsingUtils", "getHeaderInfoFromParamsMap: failed to get header info", e);
            }
            headerInfo = new HeaderInfo();
        }
        return headerInfo.version == 2 && !headerInfo.hasStarredConfig;
    }

    public static ParamsMap loadParamsMap(Context context, BackgroundExecutor backgroundExecutor, IDeviceConfigOtaHelper otaHelper, Set<String> disabledConfigs) {
        Map<String, Object> baseParamsDefaults = ObjectUtils.newHashMap();
        Map<String, Object> addedParamsDefaults = ObjectUtils.newHashMap();
        Map<String, String> overridableConfigParams = ObjectUtils.newHashMap();
        Map<String, ParamEntry> paramEntryByKey = null;
        boolean addedParamsMapIsEmptyOrValid = false;
        byte[] paramsMapContentData = null;
        byte[] overridableAddedContentData = null;
        String version;
        try {
            String paramsMapString = getParamsMapContent(backgroundExecutor);
            if (paramsMapString == null) {
                throw new NullPointerException("Failed to load params map");
            }
            paramsMapContentData = paramsMapString.getBytes();
            String addedParamsMapString = otaHelper.getAddedParamsMapContent(context);
            if (isAddedParamsMapV2Empty(addedParamsMapString)) {
                addedParamsMapString = "";
            }
            overridableAddedContentData = addedParamsMapString.isEmpty() ? null : addedParamsMapString.getBytes();
            DeviceConfigTelemetryLogger.sOtaVersion = otaHelper.getOtaVersion(context);
            Pair<ParsedContent, Boolean> parsedParams = tryParseAndMergeParamsMaps(context, paramsMapString, addedParamsMapString);
            ParsedContent content = parsedParams.first;
            addedParamsMapIsEmptyOrValid = ObjectUtils.booleanValue(parsedParams.second);
            List<ParamEntry> params = content.params;
            Map<String, ParamEntry> filteredParamsMap = ObjectUtils.newHashMap();
            for (ParamEntry param : params) {
                if (disabledConfigs != null && disabledConfigs.contains(param.name)) {
                    continue;
                }
                String name = param.name;
                if (name.length() <= 1) {
                    continue;
                }
                // Entries whose names are only a numeric id are skipped
                if (!name.isEmpty()) {
                    boolean nameIsNumeric = true;
                    for (char c : (name.startsWith("_") ? name.substring(1) : name).toCharArray()) {
                        if (!Character.isDigit(c)) {
                            nameIsNumeric = false;
                            break;
                        }
                    }
                    if (nameIsNumeric) {
                        continue;
                    }
                }
                String configName = param.configName;
                if (configName.length() < 1) {
                    continue;
                }
                if (!configName.isEmpty()) {
                    boolean configNameIsNumeric = true;
                    for (char c : (configName.startsWith("_") ? configName.substring(1) : configName).toCharArray()) {
                        if (!Character.isDigit(c)) {
                            configNameIsNumeric = false;
                            break;
                        }
                    }
                    if (configNameIsNumeric) {
                        continue;
                    }
                }
                filteredParamsMap.put(ObjectUtils.concat(":", configName, ObjectUtils.newStringBuilder(name)), param);
            }
            paramEntryByKey = filteredParamsMap;
            overridableConfigParams = content.configParams;
            version = content.version;
        } catch (Exception e) {
            DeviceConfigTelemetryLogger.logInternalError(context, e);
            version = UNKNOWN_PARAMS_MAP_VERSION;
        }
        if (paramEntryByKey == null) {
            paramEntryByKey = ObjectUtils.newHashMap();
        }
        Map<String, Set<String>> paramNamesByConfig = buildParamNamesByConfigLookup(paramEntryByKey);
        fillParamsDefaults(context, paramEntryByKey, baseParamsDefaults, disabledConfigs);
        fillAddedParamsDefaults(context, paramEntryByKey, addedParamsDefaults, overridableConfigParams, disabledConfigs);
        return new ParamsMap(version, paramEntryByKey, paramNamesByConfig, baseParamsDefaults, addedParamsDefaults, paramsMapContentData, overridableAddedContentData, addedParamsMapIsEmptyOrValid);
    }

    public static void parseAndFillParamDefault(Context context, Map<String, ParamEntry> paramEntryByKey, String fullKey, String strValue, Map<String, Object> paramsDefaults, Set<String> disabledConfigs) {
        int nameSize;
        if (disabledConfigs != null && (nameSize = fullKey.indexOf(':')) != -1 && disabledConfigs.contains(fullKey.substring(0, nameSize))) {
            return;
        }
        ParamEntry param = paramEntryByKey.get(fullKey);
        if (param == null) {
            Logger.logFormatted(TAG, "Can't set default for unknown param '%s'", fullKey);
            return;
        }
        int paramType = param.type;
        try {
            switch (paramType) {
                case 1:
                    boolean boolVal = Boolean.parseBoolean(strValue);
                    paramsDefaults.put(fullKey, Boolean.valueOf(boolVal));
                    return;
                case 2:
                    long longVal = Long.parseLong(strValue);
                    paramsDefaults.put(fullKey, Long.valueOf(longVal));
                    return;
                case 3:
                    paramsDefaults.put(fullKey, strValue);
                    return;
                case 4:
                    double doubleVal = Double.parseDouble(strValue);
                    paramsDefaults.put(fullKey, Double.valueOf(doubleVal));
                    return;
                default:
                    Logger.logFormatted(TAG, "Unsupported param type %s", paramType);
                    return;
            }
        } catch (NumberFormatException e) {
            DeviceConfigTelemetryLogger.logIncorrectDefaultValue(context, ObjectUtils.concatWithInt("' to type ", ObjectUtils.newStringBuilder("Cannot convert default value '").append(strValue), paramType), fullKey);
        }
    }

    public static Map<String, String> readAndParseParamsDefaultFile(Context context) throws IOException {
        Map<String, String> stringValues = ObjectUtils.newHashMap();
        InputStream is = context.getAssets().open(PARAMS_DEFAULT_FILENAME);
        InputStreamReader isReader = new InputStreamReader(is);
        try (BufferedReader reader = new BufferedReader(isReader)) {
            boolean headerLine = true;
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    if (!headerLine) {
                        if (!line.isEmpty()) {
                            String[] kv = line.split("=", 2);
                            if (kv.length != 2) {
                                Logger.logFormatted(TAG, "Incorrect default format for param '%s'", line);
                            } else {
                                stringValues.put(kv[0], kv[1]);
                            }
                        }
                    } else if (!line.startsWith("@generated")) {
                        if (!line.equals("DeviceConfig,params_default.txt,V1")) {
                            DeviceConfigTelemetryLogger.logInvalidDefaultsFileHeader(context, ObjectUtils.concat(line, ">", ObjectUtils.newStringBuilder("Unexpected header in param defaults file : <")), PARAMS_DEFAULT_FILENAME);
                            break;
                        }
                        headerLine = false;
                    }
                } else {
                    break;
                }
            }
            return stringValues;
        }
    }

    public static Pair<ParsedContent, Boolean> tryParseAndMergeParamsMaps(Context context, String paramsMapString, String addedParamsMapString) {
        boolean anyAddedParams = !addedParamsMapString.isEmpty();
        try {
            ParsedContent parsedContent = parseParamsMapContents(paramsMapString, addedParamsMapString);
            String baseVer = getParamsMapVersion(paramsMapString);
            if (anyAddedParams) {
                String overrideVer = getParamsMapVersion(addedParamsMapString);
                int colonIdx = baseVer.indexOf(':');
                String overridableVer = "";
                if (colonIdx != -1) {
                    overridableVer = baseVer.substring(colonIdx + 1);
                    baseVer = baseVer.substring(0, colonIdx);
                }
                if (!overridableVer.isEmpty()) {
                    BigInteger baseVerBig = new BigInteger(overridableVer, 16);
                    BigInteger overrideVerBig = new BigInteger(overrideVer, 16);
                    overrideVer = baseVerBig.xor(overrideVerBig).toString(16);
                    int verSize = overrideVer.length();
                    if (verSize < 32) {
                        int pad = 32 - verSize;
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < pad; i++) {
                            sb.append("0");
                        }
                        sb.append(overrideVer);
                        overrideVer = sb.toString();
                    }
                }
                baseVer = baseVer + ":" + overrideVer;
            }
            parsedContent.version = baseVer;
            return Pair.create(parsedContent, true);
        } catch (Exception e) {
            DeviceConfigTelemetryLogger.logInternalError(context, e);
            if (anyAddedParams) {
                Logger.log(TAG, "failed to parse and merge base and added params maps");
                try {
                    ParsedContent baseOnlyContent = parseParamsMapContents(paramsMapString, "");
                    baseOnlyContent.version = getParamsMapVersion(paramsMapString);
                    return Pair.create(baseOnlyContent, false);
                } catch (Exception baseEx) {
                    DeviceConfigTelemetryLogger.logInternalError(context, baseEx);
                    Logger.log(TAG, "failed to parse just base params map");
                    return Pair.create(getFailedParsedContent(), false);
                }
            }
            Logger.log(TAG, "failed to parse base params map");
            return Pair.create(getFailedParsedContent(), false);
        }
    }

    public static ParsedContent parseParamsMapContents(String baseParamsMapContent, String overrideParamsMapContent) {
        List<ParamEntry> overridableParamsToAdd = new LinkedList<>();
        Map<String, Set<String>> addedParamByConfig = ObjectUtils.newHashMap();
        Map<String, List<ParamEntry>> configParams = ObjectUtils.newHashMap();
        Map<Integer, String> addedConfigs = ObjectUtils.newHashMap();
        Map<String, String> overridableConfigParams = ObjectUtils.newHashMap();
        int[] typeCurrentIndexes = new int[6];
        int[] typeMaxIndexes = new int[6];
        List<String> listOfContent = ObjectUtils.newList();
        listOfContent.add(baseParamsMapContent);
        boolean anyAddedParams = !overrideParamsMapContent.isEmpty();
        if (anyAddedParams) {
            listOfContent.add(overrideParamsMapContent);
        }
        String currentConfig = "";
        int configCount = -1;
        int configIndex = -1;
        int paramId = -1;
        int currentConfigId = 0;
        for (String paramsMapContent : listOfContent) {
            if (paramsMapContent.isEmpty()) {
                Logger.log("ParamsMapParserOld", "paramsMap content is empty");
                continue;
            }
            if (!paramsMapContent.startsWith("v2,")) {
                throw new RuntimeException(String.format("current ParamsMap parsing only supports version 2 but found %s", paramsMapContent.substring(0, Math.min(paramsMapContent.length(), 15))));
            }
            // Indexes of the next content continue after the highest ones used so far
            for (int t = 0; t < 6; t++) {
                if (typeCurrentIndexes[t] < typeMaxIndexes[t]) {
                    typeCurrentIndexes[t] = typeMaxIndexes[t];
                }
            }
            boolean endFound = false;
            try (BufferedReader reader = new BufferedReader(new StringReader(paramsMapContent))) {
                ParamEntry overridableParam = null;
                int configLevel = 0;
                boolean headerLine = true;
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    if (headerLine) {
                        headerLine = false;
                        continue;
                    }
                    if (inputLine.startsWith("END")) {
                        endFound = true;
                        break;
                    }
                    String[] data = inputLine.split(",", -1);
                    String firstCol = data[0];
                    if (firstCol.startsWith("+") || firstCol.startsWith("-")) {
                        // Gatekeeper line
                        currentConfig = firstCol.substring(1);
                        configIndex++;
                        int enabledIdx = 2;
                        if (data[0].charAt(0) == '+') {
                            enabledIdx = 1;
                        }
                        int gkIndex;
                        if (data.length > 1 && !data[1].isEmpty()) {
                            gkIndex = Integer.parseInt(data[1], 16);
                        } else {
                            gkIndex = typeCurrentIndexes[1];
                            typeCurrentIndexes[1] = gkIndex + 1;
                        }
                        String configParam = ObjectUtils.concat("gk_", currentConfig, ObjectUtils.newStringBuilder());
                        overridableParamsToAdd.add(new ParamEntry(configParam, "", 1, configIndex, 1, gkIndex, 1, enabledIdx, 0, false, false, false));
                    } else if (firstCol.startsWith("*")) {
                        // Config line
                        currentConfig = firstCol.substring(1);
                        if (data.length > 1 && !data[1].isEmpty()) {
                            paramId = Integer.parseInt(data[1], 16);
                        } else {
                            paramId = 0;
                        }
                        if (data.length > 2 && !data[2].isEmpty()) {
                            currentConfigId = Integer.parseInt(data[2], 16);
                        } else {
                            currentConfigId = 0;
                        }
                        if (data.length > 3 && !data[3].isEmpty()) {
                            configLevel = Integer.parseInt(data[3], 10);
                            if (configLevel != 0 && configLevel > 2) {
                                continue;
                            }
                        } else {
                            configLevel = 0;
                        }
                        if (!anyAddedParams) {
                            configCount++;
                            configIndex = configCount;
                            continue;
                        }
                        String currentConfigName = Integer.toString(currentConfigId);
                        if (addedParamByConfig.containsKey(currentConfigName)) {
                            List<ParamEntry> correctConfig = configParams.get(currentConfigName);
                            if (correctConfig == null || correctConfig.isEmpty()) {
                                throw new RuntimeException(ObjectUtils.concat("could not find key in configs ", currentConfigName, ObjectUtils.newStringBuilder()));
                            }
                            configIndex = correctConfig.get(0).index;
                        } else if (!configParams.containsKey(currentConfig)) {
                            configCount++;
                            if (currentConfigId == 0) {
                                currentConfigName = currentConfig;
                            }
                            addedParamByConfig.put(currentConfigName, new HashSet<>());
                            configParams.put(currentConfigName, ObjectUtils.newList());
                            addedConfigs.put(configCount, currentConfigName);
                            configIndex = configCount;
                        } else {
                            List<ParamEntry> correctConfig = configParams.get(currentConfig);
                            if (correctConfig == null || correctConfig.isEmpty()) {
                                throw new RuntimeException(ObjectUtils.concat("could not find configName in configs ", currentConfig, ObjectUtils.newStringBuilder()));
                            }
                            configIndex = correctConfig.get(0).index;
                        }
                    } else if (firstCol.startsWith("?")) {
                        // Override value for the last param that has an override key
                        if (configLevel != 0 && configLevel > 2) {
                            continue;
                        }
                        if (overridableParam != null) {
                            overridableConfigParams.put(ObjectUtils.concat(":", overridableParam.configName, ObjectUtils.newStringBuilder(overridableParam.name)), inputLine.substring(1));
                        }
                        overridableParam = null;
                    } else if (data.length > 1) {
                        // Param line
                        if (configLevel != 0 && configLevel > 2) {
                            continue;
                        }
                        if (firstCol.equals("")) {
                            firstCol = "_";
                        }
                        int idIncrement = 1;
                        if (!data[1].equals("")) {
                            idIncrement = Integer.parseInt(data[1], 16);
                        }
                        paramId += idIncrement;
                        if (anyAddedParams) {
                            String currentConfigKey = Integer.toString(currentConfigId);
                            String addedParamKey = Integer.toString(paramId);
                            Set<String> addedParams;
                            if (addedParamByConfig.containsKey(currentConfigKey)) {
                                addedParams = addedParamByConfig.get(currentConfigKey);
                            } else {
                                addedParams = addedParamByConfig.get(currentConfig);
                            }
                            // A param already added to this config is not added again
                            if (addedParams != null && (addedParams.contains(addedParamKey) || addedParams.contains(firstCol))) {
                                continue;
                            }
                            if (paramId == -1 || paramId >= 16384) {
                                addedParamKey = firstCol;
                            }
                            if (addedParams != null) {
                                addedParams.add(addedParamKey);
                            }
                        }
                        int typeFlags = 4;
                        if (data.length > 2 && !data[2].isEmpty()) {
                            typeFlags = Integer.parseInt(data[2], 16);
                        }
                        int paramType = (typeFlags & 0x1c) >> 2;
                        boolean isProperty = ObjectUtils.isFlagSet(typeFlags & 0x40);
                        int typeIndex;
                        if (data.length > 3 && !data[3].isEmpty()) {
                            typeIndex = Integer.parseInt(data[3], 16);
                        } else {
                            typeIndex = typeCurrentIndexes[paramType];
                            typeCurrentIndexes[paramType] = typeIndex + 1;
                        }
                        typeMaxIndexes[paramType]++;
                        int enabledIdx = 2;
                        if (typeFlags / 2 % 2 == 1) {
                            enabledIdx = 1;
                        }
                        boolean lowestBitSet = typeFlags % 2 == 1;
                        boolean hasOverrideKey = ObjectUtils.isFlagSet(typeFlags & 0x20);
                        ParamEntry paramEntry = new ParamEntry(currentConfig, firstCol, paramId, configIndex, paramId, typeIndex, paramType, enabledIdx, currentConfigId, lowestBitSet, isProperty, hasOverrideKey);
                        if (anyAddedParams) {
                            configParams.get(currentConfigId != 0 ? Integer.toString(currentConfigId) : currentConfig).add(paramEntry);
                            if (hasOverrideKey) {
                                overridableParam = paramEntry;
                            }
                        } else {
                            overridableParamsToAdd.add(paramEntry);
                        }
                    } else {
                        throw new RuntimeException(ObjectUtils.concat("Found incognible line : ", inputLine, ObjectUtils.newStringBuilder()));
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (!endFound) {
                throw new RuntimeException("Invalid paramsMapContent: no END marker found");
            }
        }
        if (anyAddedParams) {
            for (String key : addedConfigs.values()) {
                overridableParamsToAdd.addAll(configParams.get(key));
            }
        }
        ParsedContent parsedContent = new ParsedContent(0);
        parsedContent.version = "";
        parsedContent.params = overridableParamsToAdd;
        parsedContent.configParams = overridableConfigParams;
        return parsedContent;
    }
}
