package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer: a mod's "client" entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
