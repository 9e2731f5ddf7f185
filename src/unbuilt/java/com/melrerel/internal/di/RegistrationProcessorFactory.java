/*
 * Adapts DeviceModule.provideRegistrationProcessor to Dagger's Factory interface so a component
 * can build the processor on demand. get() goes through createProcessor and createFromProviders,
 * which pull the event bus, network manager, request factory producer and SSL socket factory from
 * their providers. provideRegistrationProcessor then passes them to the module and rejects a null
 * result. This class caches nothing; DaggerServicesComponent wraps it in DoubleCheck so that one
 * processor is shared.
 */
package com.melrerel.internal.di;

import com.melrerel.internal.device.RegistrationProcessor;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;

public final class RegistrationProcessorFactory implements Factory<RegistrationProcessor> {
  private final DeviceModule module;
  private final Provider<EventBus> eventBusProvider;
  private final Provider<NetworkManager> networkManagerProvider;
  private final Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider;
  private final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public RegistrationProcessorFactory(DeviceModule module, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.eventBusProvider = eventBusProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.requestFactoryProducerProvider = requestFactoryProducerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  public RegistrationProcessor createProcessor() {
    return createFromProviders(this.module, this.eventBusProvider, this.networkManagerProvider, this.requestFactoryProducerProvider, this.sslSocketFactoryProvider);
  }

  /**
   * Reads each provider once per call. In DaggerServicesComponent the network manager provider is
   * the unwrapped NetworkManagerFactory, so this is the point where the processor obtains its
   * network manager.
   */
  public static RegistrationProcessor createFromProviders(DeviceModule module, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return provideRegistrationProcessor(module, (EventBus)eventBusProvider.get(), (NetworkManager)networkManagerProvider.get(), (NetworkRequestFactoryProducer)requestFactoryProducerProvider.get(), (SSLSocketFactory)sslSocketFactoryProvider.get());
  }

  /**
   * Called from the component's initialize. It only stores the providers and calls none of them,
   * so creating the factory builds nothing.
   */
  public static RegistrationProcessorFactory create(DeviceModule module, Provider<EventBus> eventBusProvider, Provider<NetworkManager> networkManagerProvider, Provider<NetworkRequestFactoryProducer> requestFactoryProducerProvider, Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new RegistrationProcessorFactory(module, eventBusProvider, networkManagerProvider, requestFactoryProducerProvider, sslSocketFactoryProvider);
  }

  /**
   * A null from the module becomes a NullPointerException carrying the message shown, instead of
   * reaching the classes that receive the processor.
   */
  public static RegistrationProcessor provideRegistrationProcessor(DeviceModule module, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
    return (RegistrationProcessor) Preconditions.checkNotNull(module.provideRegistrationProcessor(eventBus, networkManager, networkRequestProducer, sslSocketFactory), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RegistrationProcessor get() {
    return this.createProcessor();
  }
}
