/*
 * Maps the application's environment setting to a Chromecast environment, where each constant
 * overrides an abstract method to give its own receiver application id. Callers convert with
 * fromApplicationEnvironment, then call getCastId on the result.
 */
package com.soldavo.android.google.video.chromecast;

public enum Environment
{
    DEV
    {
        @Override
        public String getCastId()
        {
            return "DEV_CAST_APP_ID";
        }
    },
    TEST
    {
        @Override
        public String getCastId()
        {
            return "TEST_CAST_APP_ID";
        }
    },
    STAGING
    {
        @Override
        public String getCastId()
        {
            return "STAGING_CAST_APP_ID";
        }
    },
    PROD
    {
        @Override
        public String getCastId()
        {
            return "PROD_CAST_APP_ID";
        }
    },
    MEDIA_DEV
    {
        @Override
        public String getCastId()
        {
            return "MEDIA_DEV_CAST_APP_ID";
        }
    },
    MEDIA_TEST
            {
                @Override
                public String getCastId()
                {
                    return "MEDIA_TEST_CAST_APP_ID";
                }
            },;

    /**
     * Every constant must supply a body for this, so a new constant without one fails to compile.
     */
    public abstract String getCastId();

    /**
     * Calls equals on the bean constants rather than on the argument, so a null argument raises no
     * exception and ends at DEV. For example, MEDIA_TEST fails four checks before it matches.
     */
    public static Environment fromApplicationEnvironment(com.soldavo.android.bean.Environment environment)
    {
        if (com.soldavo.android.bean.Environment.TEST.equals(environment))
        {
            return TEST;
        }

        if (com.soldavo.android.bean.Environment.STAGING.equals(environment))
        {
            return STAGING;
        }

        if (com.soldavo.android.bean.Environment.PROD.equals(environment))
        {
            return PROD;
        }

        if (com.soldavo.android.bean.Environment.MEDIA_DEV.equals(environment))
        {
            return MEDIA_DEV;
        }

        if (com.soldavo.android.bean.Environment.MEDIA_TEST.equals(environment))
        {
            return MEDIA_TEST;
        }

        // Any other or unknown environment falls back to the development receiver.
        return DEV;
    }
}
