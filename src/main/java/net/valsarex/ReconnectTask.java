/*
 * Runnable that restarts a connection for the callback's request model. It reuses the given
 * session's connection kind and a new sequence id built from the manager's prefix, and swallows
 * any exception from start.
 */
package net.valsarex;

import net.valsarex.util.SeqUtil;

public class ReconnectTask implements Runnable {
   public final ProfileEditViewModel.ConnectCallback connectCallback;
   public final Session session;

   @Override
   public void run() {
      try {
         this.connectCallback.viewModel.start(this.connectCallback.context, this.session.connType.getKind(), SeqUtil.createSeq(this.connectCallback.viewModel.manager.seqPrefix));
      } catch (Exception ignored) {
      }

   }

   public ReconnectTask(ProfileEditViewModel.ConnectCallback connectCallback, Session session) {
      this.connectCallback = connectCallback;
      this.session = session;
   }
}
