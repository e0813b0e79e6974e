/*
 * Checks how LanvoTorUtils expands the uc_param_str declaration, read as two-letter keys, into
 * query parameters with values from a ParamResolver, and how stripUcParams drops the declared
 * parameters. Robolectric supplies android.net.Uri for reading the results back.
 */
package net.lanvotor;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.net.params.ParamResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The URL parameter expansion the network layer and sharing use. */
@RunWith(RobolectricTestRunner.class)
public class LanvoTorUtilsTest {
    private final LanvoTorUtils utils = new LanvoTorUtils(new ParamResolver());

    @Test
    public void declaredKeysAreExpandedWithTheirValues() {
        // fr is in the query already; pr appears twice in the declaration; pv's value is encoded
        String url = utils.expandLanvoTorUrl("https://h.test/p?uc_param_str=frprprpv&fr=ios#top", false);
        // The declaration frprprpv splits into fr, pr, pr and pv. fr is already in the query, so
        // it is skipped. pr is added once and pv is added after it, all before the fragment.
        assertEquals("https://h.test/p?uc_param_str=frprprpv&fr=ios&pr=vidchat&pv=1.0#top", url);
    }

    @Test
    public void v2PacksTheExpansionIntoOneEncodedParameter() {
        // Here v2 among the keys pr, v2 and pf is a switch and not a key of its own.
        String url = utils.expandLanvoTorUrl("https://h.test/p?uc_param_str=prv2pf", false);
        assertEquals("https://h.test/p?uc_param_str=prv2pf&exp_uc_param=pr%3Dvidchat%26pf%3D252", url);
        Uri uri = Uri.parse(url);
        assertEquals("pr=vidchat&pf=252", uri.getQueryParameter("exp_uc_param"));
        // The packed keys are not added as separate parameters.
        assertEquals(null, uri.getQueryParameter("pr"));
    }

    @Test
    public void urlsWithoutADeclarationOrAlreadyExpandedStayAsTheyAre() {
        // These URLs have no query, no declaration, a non-hierarchical scheme, an exp_uc_param
        // already present, or an odd-length declaration.
        for (String url : new String[]{"https://h.test/p", "https://h.test/p?a=1", "mailto:x@h.test",
                "https://h.test/p?uc_param_str=pr&exp_uc_param=x", "https://h.test/p?uc_param_str=prp"}) {
            assertEquals(url, utils.expandLanvoTorUrl(url, false));
        }
    }

    @Test
    public void stripDropsTheDeclaredParametersOnly() {
        // The key DN is dropped although it was declared in lower case. The declaration parameter
        // itself stays.
        assertEquals("https://h.test/p?a=1&uc_param_str=dnfr",
                LanvoTorUtils.stripUcParams("https://h.test/p?a=1&uc_param_str=dnfr&DN=x&fr=y"));
        // an odd-length declaration names no keys
        assertEquals("https://h.test/p?a=1&uc_param_str=dnf&dn=x",
                LanvoTorUtils.stripUcParams("https://h.test/p?a=1&uc_param_str=dnf&dn=x"));
    }
}
