// Stand-in for the SMS message hub: it is not the real hub and sends no SMS.
// It declares the RabbitMQ queue "smsQueue", reads each JSON message that the service
// (MessageHubClientServiceImpl) puts there and prints the receiver and the code, so a
// person can read the verification code from this program's output.
const amqp = require('amqplib');

const url = process.env.RABBITMQ_URL || 'amqp://guest:guest@127.0.0.1:5672';
const queue = 'smsQueue';

async function main() {
  const connection = await amqp.connect(url);
  const channel = await connection.createChannel();
  await channel.assertQueue(queue, { durable: true });
  console.log(`sms-hub: waiting for messages on ${queue}`);
  await channel.consume(queue, (msg) => {
    if (!msg) return;
    try {
      const body = JSON.parse(msg.content.toString('utf8'));
      const code = body.templateParams ? body.templateParams.code : undefined;
      console.log(`sms-hub: receiver=${body.receiver} code=${code}`);
    } catch (e) {
      console.log(`sms-hub: unreadable message: ${msg.content.toString('utf8')}`);
    }
    channel.ack(msg);
  });
}

main().catch((e) => {
  console.error('sms-hub:', e.message);
  process.exit(1);
});
