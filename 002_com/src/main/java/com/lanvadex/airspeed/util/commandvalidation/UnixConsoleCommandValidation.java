/*
 * Validates an rm command. The parameters that getParams builds must consist of exactly one entry,
 * the -rf option, and its value must pass FileUtil.isValidPath; any other shape throws a
 * StatusException.Invalid.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.FileUtil;

import java.util.Map;

public class UnixConsoleCommandValidation extends CommandValidation
{
    public static final String COMMAND = "rm";

    // command parameters
    private static final String COMMAND_RF_PARAM = "-rf";

    @Override
    protected void validateParams(String[] cmd) throws StatusException.Invalid
    {
        Map<String, String> params = getParams(cmd);

        // Any parameter besides -rf, or none at all, is rejected here, so the later checks see a
        // single entry.
        if (params.isEmpty() || params.size() != 1)
        {
            throw new StatusException.Invalid.Range("command-length", 0, "", "");
        }

        if (!params.containsKey(COMMAND_RF_PARAM))
        {
            throw new StatusException.Invalid.Missing(COMMAND_RF_PARAM, 0);
        }

        String rfParamValue = params.get(COMMAND_RF_PARAM);
        if (!FileUtil.isValidPath(rfParamValue))
        {
            throw new StatusException.Invalid.NotAllowed(COMMAND_RF_PARAM, 0);
        }
    }
}
