package mine;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form used to present help on the game.
 * This class assumes the controlling MIDlet will instantiate it.
 * The main MIDlet is bidirectionally associated with it.
 */
public class HelpForm extends Form implements CommandListener {

   // The main display. Used to return control to on exit.
   public MineSweeper game;
   /**
    * Both fields are set by MineMIDlet.startApp, not by the constructor, and stay null until then.
    */
   public MineMIDlet midlet;
   public Command backCommand = new Command("後退", Command.BACK, 2);

   public HelpForm(String title) {
      super(title);

      // Setup this form to listen to commands and respond.
      setCommandListener(this);
      addCommand(backCommand);

      // Write help information:
      String text =
         "游戏者在游戏中的游戏目的是用最短的时间找出所有地雷的位置。" +
         "如果判断失误点到地雷则判定爲游戏失败。此时可以通过主选单选重新开始游戏。" +
         "游戏者通过手机的数位键控制“手型指标”移动到各个方块上，点击“1”按键就可以揭开方块，" +
         "如果揭开的是地雷，便输掉游戏。如果方块上出现了数位则表示在它周围的八个方块中共有" +
         "多少颗地雷。玩家如果认爲是地雷可以点击“2” 按键单击它。" +
         "上方的记时器上标注着所花费的时间。找出所有地雷所用时间越少名次也就越靠前。" +
         "点击方块时，系统开始记时。\n" +
         "关于:\nwww.studio.example\n";

      this.append(text);
   }

   /**
    * Only backCommand is handled; any other command is ignored.
    */
   public void commandAction(Command c, Displayable s) {

      // go back to the main display
      if (c == backCommand) {
         // Back always returns to the game screen, even if help was opened from elsewhere.
         Display.getDisplay(this.midlet).setCurrent(game);
      }

   }
}
