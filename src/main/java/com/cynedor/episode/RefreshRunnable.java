/*
 * Runnable that refreshes the owner MainFrame's details panel whenever it runs.
 */
package com.cynedor.episode;

class RefreshRunnable implements Runnable {
   final MainFrame owner;

   RefreshRunnable(MainFrame m_this) {
      owner = m_this;
   }

   @Override
   public void run() {
      MainFrame.getDetailsPanel(owner).refresh();
   }
}
