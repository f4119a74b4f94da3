/*
 * Before launch, enables devauth and copies a non-blank account name, taken from a system property
 * or else an environment variable, into devauth.account.
 */
package ellalin.xenaddons;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public class XenAddonsPreLaunch implements PreLaunchEntrypoint {

@Override
public void onPreLaunch() {
System.setProperty("devauth.enabled", "true");

String account = System.getProperty("xenaddons.devauth.account");
if (account == null || account.isBlank()) {
account = System.getenv("XENADDONS_DEVAUTH_ACCOUNT");
}
if (account != null && !account.isBlank()) {
System.setProperty("devauth.account", account);
}
}

}
