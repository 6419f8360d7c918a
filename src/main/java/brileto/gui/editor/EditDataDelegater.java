/*
 * Queues observer commands and passes them, in arrival order, to the wrapped observer on a
 * background thread, so callers return at once. Enqueueing and dequeueing share one lock. A worker
 * thread is started when a command arrives and none is running, and it ends when it finds the
 * queue empty.
 */
package brileto.gui.editor;

import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////
//
//            エディタのデータオブザーバの非同期処理のための仲介役
//
/////////////////////////////////////////////////////////////////////////////
class EditDataDelegater implements EditDataObserver, Runnable {

  //////////////////////////////////////////////////////////////////////////
  //
  //            インスタンス変数
  //
  //////////////////////////////////////////////////////////////////////////

  // 委譲先のオブザーバ
  private EditDataObserver observer;
  
  // オブザーバへの処理指示を格納するベクタ
  private Vector data;
  
  // 非同期処理を行うスレッド
  private Thread delegater;

  //////////////////////////////////////////////////////////////////////////
  //
  //            コンストラクタ
  //
  //////////////////////////////////////////////////////////////////////////
  
  // コンストラクタ
  EditDataDelegater(EditDataObserver observer) {
    this.observer = observer;
    data = new Vector();
    delegater = null;
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            オブザーバの呼び出し
  //
  //////////////////////////////////////////////////////////////////////////

  // オブザーバの非同期処理の呼び出し
  public synchronized boolean updateEditData(EditData target, int command) {
    data.addElement(new DelegateData(target, command));
    if (delegater == null) {
      // The thread is named after the class.
      delegater = new Thread(this, getClass().getName());
      delegater.start();
    }
    // Reports success without waiting for the observer's own result.
    return true;
  }

  // データベクタからの処理指示の取り出し
  private synchronized DelegateData getCommand() {
    if (data.size() == 0) {
      // Cleared under the lock, so a command queued from now on starts a fresh worker.
      delegater = null;
      return null;
    } else {
      // Commands are taken from the front, first in, first out.
      DelegateData command = (DelegateData)data.firstElement();
      data.removeElementAt(0);
      return command;
    }
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            処理指示実行スレッドの実体
  //
  //////////////////////////////////////////////////////////////////////////
  
  // スレッドの実装
  public void run() {
    DelegateData command = null;
    while ((command = getCommand()) != null) {
      // The observer runs outside the lock, so new commands can be queued while it works.
      observer.updateEditData(command.target, command.command);
    }
  }
}
