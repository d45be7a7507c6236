/*
 * Hands Glide a request-manager factory whose only product is GlideRequests, and names no library
 * modules to exclude from Glide's setup.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import im.vtt.gamerz.Activities.GlideRequests;

/**
 * Written by hand in place of the one Glide's annotation processor would generate. Glide loads it
 * by name and asks it for the factory of its request managers, which here builds GlideRequests, so
 * the cast in GlideApp.with() holds.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  GeneratedAppGlideModuleImpl() {
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no library module is left out of Glide's setup.
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @Override
      public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // Every request manager Glide asks for is built here, so each one it hands out is a
        // GlideRequests instance.
        return new GlideRequests(glide, lifecycle, treeNode, context);
      }
    };
  }
}
