/*
 * Validates a cmd.exe array meant to remove a file or folder. It needs /C with RMDIR or DEL, /Q
 * with a path that passes FileUtil.isValidPath, and /S with a blank value. A DEL of a single file
 * may leave out /S and be one entry shorter. Options are checked in the order /C, /S, /Q, and the
 * first absent one is named in the Missing exception thrown at the end.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.FileUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class WindowsConsoleCommandValidation extends CommandValidation
{
    public static final String COMMAND = "cmd.exe";

    // command parameters
    private static final String COMMAND_Q_PARAM = "/Q";

    private static final String COMMAND_S_PARAM = "/S";

    private static final String COMMAND_C_PARAM = "/C";

    // constraints
    private static final int COMMAND_LENGTH = 6;

    @Override
    protected void validateParams(String[] cmd) throws StatusException.Invalid
    {
        Map<String, String> params = getParams(cmd);

        String filedInfo = StringUtils.EMPTY;

        // A file's DEL comes without /S, which would also delete same-named files in subfolders.
        boolean fileDel = cmd.length == COMMAND_LENGTH - 1 && "DEL".equalsIgnoreCase(params.get(COMMAND_C_PARAM));

        // The array must hold exactly six entries (five for a file's DEL), and at least one option
        // must parse.
        if (params.isEmpty() || (cmd.length != COMMAND_LENGTH && !fileDel))
        {
            throw new StatusException.Invalid.Range("command-length", 0, "", "");
        }

        // filedInfo holds the name of the option checked next, so when a containsKey test fails,
        // the Missing thrown after the nested blocks names that option; for example, a map with /C
        // and /Q but no /S, outside a file's DEL, reports /S.
        filedInfo = COMMAND_C_PARAM;
        if (params.containsKey(COMMAND_C_PARAM))
        {
            filedInfo = COMMAND_S_PARAM;
            if (params.containsKey(COMMAND_S_PARAM) || fileDel)
            {
                filedInfo = COMMAND_Q_PARAM;
                if (params.containsKey(COMMAND_Q_PARAM))
                {
                    String cParamValue = params.get(COMMAND_C_PARAM);
                    String qParamValue = params.get(COMMAND_Q_PARAM);
                    String sParamValue = params.get(COMMAND_S_PARAM);

                    // From here filedInfo names the /C value itself, so a disallowed command, such
                    // as a COPY value, is reported under its own name.
                    filedInfo = cParamValue;
                    if (! ("RMDIR".equalsIgnoreCase(cParamValue)
                           || "DEL".equalsIgnoreCase(cParamValue)))
                    {
                        throw new StatusException.Invalid.NotAllowed(filedInfo, 0);
                    }

                    if (!FileUtil.isValidPath(qParamValue))
                    {
                        throw new StatusException.Invalid.NotAllowed(COMMAND_Q_PARAM, 0);
                    }

                    // For a file's DEL without /S the value is null, and StringUtils.isBlank
                    // treats null as blank, so that case passes.
                    if (!StringUtils.isBlank(sParamValue))
                    {
                        throw new StatusException.Invalid.NotAllowed(COMMAND_S_PARAM, 0);
                    }

                    return;
                }
            }
        }

        throw new StatusException.Invalid.Missing(filedInfo, 0);
    }
}
